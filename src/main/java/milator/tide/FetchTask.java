/*
 * Download task for one station's data file for a given day. The URL comes from MapStoreClient and
 * the target directory from CatalogStore, and prepare reports whether that directory is ready.
 */
package milator.tide;

import milator.network.DownloadCallback;
import milator.network.DownloadTask;
import milator.storage.MapStoreClient;

public class FetchTask extends DownloadTask
{
	private int stationIndex, dayIndex;
	
	public FetchTask (int index, DownloadCallback callback, int day)
	{
		super (callback);
		
		stationIndex = index;
		dayIndex = day;
		String url = MapStoreClient.getInstance ().fetchDataFile (stationIndex, dayIndex);
		setSource (url, CatalogStore.getInstance ().getDirectory (stationIndex, dayIndex));
	}
	
	protected boolean prepare ()
	{
		return CatalogStore.getInstance ().isDirectoryReady (stationIndex, dayIndex);
	}		
}
