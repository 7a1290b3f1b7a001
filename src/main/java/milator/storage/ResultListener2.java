/*
 * Callback receiving an operation's failure flag and its accumulated error text.
 */
package milator.storage;

public interface ResultListener2 
{
	public void onResult(boolean failed, String errorLog);
}
