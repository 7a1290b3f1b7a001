package milator.network;

/**
 * Told once when a download task ends, unless it was cancelled: the request, whether it failed
 * and the error text.
 */
public interface DownloadCallback
{
	void onComplete(String request, boolean failed, String errorMessage);
}
