/*
 * Callbacks a download queue fires per part and when all finish.
 */
package milator.network;

public interface DownloadCallback2
{
	void onStart(String mapsName);
	void onPartDone(String mapName,boolean hasError, String errorMessage);
	void onAllPartsDownloaded();
}
