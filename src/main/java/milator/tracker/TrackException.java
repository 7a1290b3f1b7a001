/*
 * Checked tracking error; the Throwable constructor keeps only the cause's toString text.
 */
package milator.tracker;

public class TrackException extends Exception
{

	public TrackException(String message)
	{
		super(message);
	}

	public TrackException(Throwable e)
	{
		super(e.toString());
	}

}
