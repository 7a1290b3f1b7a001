/*
 * One category run in ExpandableTrackAdapter, with inclusive start and end track indexes; end is
 * -1 until the run is closed.
 */
package milator.view;

public class GroupInfo
{
	final ExpandableTrackAdapter owner;
	public int key;
	public int start;
	public int end;
	public GroupInfo(ExpandableTrackAdapter owner, int key, int start, int end )
	{
		this.owner = owner;
		this.key = key;
		this.start = start;
		this.end = end;
	}
}
