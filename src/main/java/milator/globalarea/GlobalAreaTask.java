/*
 * Downloads a zoom's area data, then parses whatever XML is on disk and hands the filter to the
 * listener, whether or not the download succeeded. The cancelled flag is set by execute, possibly
 * from another thread. Once it is set, no later listener call happens.
 */
package milator.globalarea;

import milator.network.DownloadCallback;
import milator.util.FileUtil;
import milator.util.Logger;
import milator.util.Task;

public class GlobalAreaTask implements Runnable, Task, DownloadCallback {

	private GlobalAreaRequest request = null;

	private int zoom;
	private GlobalAreaListener listener;
	private volatile boolean cancelled;
	
	public GlobalAreaTask(int zoom, GlobalAreaListener listener) {
		this.zoom = zoom;
		this.listener = listener;
		cancelled = false;
	}
	private boolean isCancelled() {
		return cancelled;
	}
	private void startRequest() {
		request = new GlobalAreaRequest(zoom, this);
		request.download();
	}
	private void runLoad() {
		try {
			startRequest();
		} catch (Exception e) {
			// If the download can't even start, the listener gets a null filter.
			if (!isCancelled() && listener != null) {
				listener.onGlobalAreaLoaded(null);
			}
		}
	}
	
	@Override
	public void execute() {
		cancelled = true;
		try {
			if (request != null) {
				request.execute();
			}
		} catch (Exception e) {
			
		}
	}
	@Override
	public void onComplete(String req, boolean failed, String error) {
		if (failed) {
			Logger.info("Will load cached if necessary.");
			Logger.info(error);
		}
		final GlobalAreaFiles gf = GlobalAreaFiles.getInstance();
		String xmlPath = gf.getAreaXmlPath(zoom);
		ZoomFilter filter = null;
		// After a failed download, an XML file already on disk is still used. With no file the
		// listener gets null.
		if (FileUtil.exists2(xmlPath))
			filter = GlobalAreaParser.parse2(xmlPath);
		if (!isCancelled() && listener != null) {
			listener.onGlobalAreaLoaded(filter);
		}
	}
	
	@Override
	public void run() {
		runLoad();
	}

}
