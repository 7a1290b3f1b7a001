/*
 * Listener interface for text messages, plus a final callback carrying a failure flag and message.
 */
package milator.network;

public interface DownloadListener
{
	public void onFinished(boolean failed, String message);
	public void onMessage(String message);
}
