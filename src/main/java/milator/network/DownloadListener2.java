/*
 * Receives a map download's errors with codes, progress text, completion and readiness.
 */
package milator.network;

public interface DownloadListener2
{
	void onError(String message, int refcode);
	void onProgress(String progress);
	public void onComplete(String errMessage);
	public void onReady();
}
