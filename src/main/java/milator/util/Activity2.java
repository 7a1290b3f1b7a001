/*
 * Holds one activity's name and met value, plus the ActivityTable that built it.
 */
package milator.util;

public class Activity2
{
	final ActivityTable owner;
	public String name;
	public double met;
	public Activity2(ActivityTable owner, double met, String name)
	{
		this.owner = owner;
		this.met = met;
		this.name = name;
	}
};
