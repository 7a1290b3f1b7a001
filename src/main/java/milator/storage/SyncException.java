/*
 * Checked exception carrying only a message string, passed to Exception.
 */
package milator.storage;

public class SyncException extends Exception
{
	public SyncException(String errorRefresh)
	{
		super(errorRefresh);
	}
}
