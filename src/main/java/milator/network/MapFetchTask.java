/*
 * Performs one request for a named map, then reports the outcome once to a CompletionListener. By
 * default it downloads the url into a file named by mapName; in polygon mode it posts params as a
 * form and passes mapName to the uploader. run() calls runFetch, which calls fetch. execute() may
 * be called from another thread to set the cancelled flag and cancel or abort the current fetcher,
 * after which no completion is reported.
 */
package milator.network;

import java.io.IOException;
import java.util.Vector;

import milator.util.HttpDownloader;
import milator.util.HttpUploader;
import milator.util.Task;

/**
 * Simpler single-request counterpart to {@link FetchQueue}: fetches one URL
 * and reports completion/failure through a {@link CompletionListener}.
 */
public class MapFetchTask implements Runnable,Task {
	private CompletionListener callback ;
	private String url ;
	private String mapName ;
	/**
	 * These are volatile because execute() reads them from another thread while fetch assigns
	 * them.
	 */
	private volatile HttpDownloader textFetcher ;
    private volatile boolean cancelled;
    private volatile boolean usePolygonFetcher;
    private volatile HttpUploader polygonFetcher ;
    private Vector params ;

	public MapFetchTask(CompletionListener _callback, String _url, String _mapName, Vector _params){
		callback = _callback ;
		url = _url ;
		mapName = _mapName ;
		textFetcher = null ;
        cancelled = false;
        usePolygonFetcher = false;
        polygonFetcher = null;
        params = _params ;
	}
    @Override
    public void execute() {
        try {
            cancelled = true;
            if (usePolygonFetcher) {
                if (polygonFetcher != null) {
                    polygonFetcher.abort();
                }
            } else {
                if (textFetcher != null) {
                    textFetcher.cancel();
                }
            }
        } catch (Exception ignored) {
        }
    }
    public void setUsePolygonFetcher(boolean flag) {
        usePolygonFetcher = flag;
    }
	public void fetch() throws IOException{
		if(!isCancelled()){
			if(usePolygonFetcher){
				polygonFetcher = new HttpUploader() ;
				// Checked again after the fetcher is created, so a cancel between the two steps
				// skips the request.
				if(!isCancelled())
					polygonFetcher.postForm(url, params, false, "", "", mapName);					
			}else{
				textFetcher = new HttpDownloader() ;
				if(!isCancelled())
					textFetcher.downloadToFile(url, mapName) ;
			}
		}
	}
    public void runFetch() {
        try {
            fetch();
            // A null callback is allowed. Success is reported with failed=false and an empty
            // message.
            if (!isCancelled() && callback != null) {
                callback.onComplete(mapName, false, "");
            }
        } catch (Exception e) {

            if (!isCancelled() && callback != null) {
                callback.onComplete(mapName, true, e.toString());
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        runFetch();
    }
}
