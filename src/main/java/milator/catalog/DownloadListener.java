/*
 * Receives the final outcome of a catalog download.
 */
package milator.catalog;

public interface DownloadListener 
{
	public void onComplete(boolean failed, String message);
}
