/*
 * Download task that fetches a zoom's static zip from the map store URL into that zoom's area
 * directory.
 */
package milator.globalarea;

import milator.network.DownloadCallback;
import milator.network.DownloadTask;
import milator.storage.MapStoreClient;

public class GlobalAreaRequest extends DownloadTask {
	private int zoom;
	
	public GlobalAreaRequest(int zoom, DownloadCallback callback) {
		super(callback);
		this.zoom = zoom;
		String url = MapStoreClient.getInstance().getStaticZipUrl(zoom);
		setSource(url, GlobalAreaFiles.getInstance().getAreaDir(zoom));
	}

	@Override
	protected boolean prepare() {
		GlobalAreaFiles gf = GlobalAreaFiles.getInstance();
		return gf.hasGlobalArea(zoom);
	}

}
