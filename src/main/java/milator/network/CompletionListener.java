/*
 * Callback receiving a download's url, failure flag and accumulated message.
 */
package milator.network;

public interface CompletionListener
{
	public void onComplete(String url, boolean failed, String message);
}
