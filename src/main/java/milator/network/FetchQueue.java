/*
 * Runs a list of queued fetch entries one after another on the calling thread, hands each result
 * or error to the callback, and finishes with onDone. Entries are added with enqueue or
 * enqueueUrl, then processAll (or run, when used on a thread) walks them in insertion order
 * through processQueue. Each entry is fetched as text with a new HttpDownloader, or posted as a
 * form with a new HttpUploader once setUsePolygonFetcher(true) has been called. execute() raises
 * the volatile cancelled flag and interrupts the latest fetcher, so the loop stops at its next
 * check and sends no further callbacks.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.FetchEntry;
import milator.util.HttpDownloader;
import milator.util.HttpUploader;
import milator.util.Task;

/**
 * Serial queue of (key, url, params) fetches. Each entry is fetched either
 * with an {@link HttpDownloader} or, in polygon mode, posted with an
 * {@link HttpUploader}; results are delivered to a {@link RequestCallback}.
 */
public  class FetchQueue implements Runnable,Task {
    private RequestCallback callback;
    /**
     * These hold the most recently created downloader and uploader so that execute(), called from
     * another thread, can interrupt the request in progress.
     */
    private HttpDownloader textFetcher;
    private HttpUploader polygonFetcher;
    private boolean usePolygonFetcher;
    /**
     * It is volatile because execute() writes it while the processing thread reads it.
     */
    private volatile boolean cancelled;
    /**
     * This value is passed to each HttpDownloader through setActive, and it is set to true in the
     * constructor.
     */
    private boolean cacheEnabled;
    Vector entries ;

    public FetchQueue(RequestCallback _callback){
    	callback = _callback ;
        entries = new Vector();
        cacheEnabled = true;
        cancelled = false;
        usePolygonFetcher = false;
        textFetcher = null;
        polygonFetcher = null;
    }
    /**
     * Processing does not remove entries, so calling processAll a second time fetches every entry
     * again.
     */
    private void processQueue(){
        String url;
        Vector params;
        Object key;

        Enumeration enum1 = entries.elements();

        while(enum1.hasMoreElements()){
           FetchEntry entry = (FetchEntry)enum1.nextElement();
           key = entry.key;
           url = entry.url;
           // A null url is never fetched: the callback gets failed=true with an empty result, and
           // the loop moves on unless the queue is cancelled.
           if(url == null){
        	  if (!isCancelled()) {
                   // deliver an error result for this null url immediately.
                   callback.onResponse(key, url, "", true, "Null url passed to fetcher.");
                   continue;
        	    } else {
                   break;
        	    }
           }
           try{
            	if (!isCancelled()) {
                    String text;
                    // The mode flag is read for each entry, so changing it during a run affects
                    // only later entries.
                    if (usePolygonFetcher) {
                        params = entry.params;
                        // A new fetcher is created per entry and stored in the field, so that
                        // execute() reaches the request that is running now.
                        polygonFetcher = new HttpUploader();
                        text = polygonFetcher
                            .postForm(url, params, false, "", "", null);
                    } else {
                        textFetcher = new HttpDownloader();
                        textFetcher.setActive(cacheEnabled);
                        text = textFetcher.fetchText(url);
                    }

                    // This second check after the blocking request drops a result that arrives
                    // after cancellation.
                    if (!isCancelled()) {
                        callback.onResponse(key, url, text, false, "");
                    }
                } else {
                    break;

                }
           }catch(Exception e){
                // An exception from one fetch is reported for that entry only, and the loop
                // continues with the next entry; once cancelled, the loop stops instead.
                if (!isCancelled()) {
                    callback.onResponse(key, url, "", true, e.toString());
                }else{
                	break;
                }

            }
        }
        // onDone is sent whenever the loop ends without cancellation, including when the queue is
        // empty.
        if (!isCancelled()) {
            callback.onDone();
        }
    }
    @Override
    public void execute() {
        try {
            // The flag is set before the fetcher is interrupted, so the loop sees it when the
            // aborted request returns and skips the callback.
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
        } catch (Exception e) {
        }
    }
    
	private void addEntry(Object key, String  url, Vector params){
		FetchEntry entry = new FetchEntry(key, url, params) ;
		entries.addElement(entry) ;
	}
	/**
	 * Queues an entry without form parameters. A null url is accepted here and is reported as an
	 * error during processing.
	 */
	public void enqueueUrl(Object key, String url){
		if(url != null){
			System.out.println("Url:" + url) ;
		}else{
			System.out.println("Url:") ;
		}
		
		addEntry(key, url,null) ;
	}
	public void enqueue(Object key, String url, Vector params){
		addEntry(key, url, params) ;
	}
    public void setUsePolygonFetcher(boolean flag) {
        usePolygonFetcher = flag;
    }
    public void processAll() {
        try {
            processQueue();
        } catch (Exception e) {
            // Anything thrown outside the per-entry try, for example a cast of a queued element,
            // becomes a single onError unless the queue is cancelled.
            if (!isCancelled()) {
                callback.onError(e.toString());
            }

        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run(){
        processAll();
    }
}
