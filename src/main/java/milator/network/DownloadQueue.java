/*
 * Runs queued part downloads one after another on the calling thread, each through its own
 * MapFetchTask, and reports each step to a DownloadCallback2. enqueue only stores records. start,
 * run and runQueue all lead to processQueue, which walks the Vector in insertion order. execute
 * cancels from another thread: it sets a volatile flag that processQueue reads between parts, and
 * it forwards the cancel to the task in flight.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.ExportException;
import milator.util.Task;

public class DownloadQueue implements Runnable, Task, CompletionListener
{
	private DownloadCallback2 listener; 
	private Vector queue; 
	private volatile boolean cancelled;
	private MapFetchTask currentTask;

	public DownloadQueue(DownloadCallback2 listener)
	{
		this.listener = listener;
		queue = new Vector();
		cancelled = false;
		currentTask = null;
	}

	public boolean isCancelled()	{return cancelled;}
		
	public void enqueue(String sourceUrl, String destUrl, Vector params)
	{
		// Each entry is an ExportException record whose url is the source, mapName the destination
		// path and params the request parameters.
		queue.addElement(new ExportException(sourceUrl, destUrl, params));
	}

	public void start()
	{
		processQueue();		
	}

	/**
	 * The first exception ends the whole walk: later parts are skipped and a single onPartDone
	 * with hasError true names the part that was running. An empty queue has no failure, so it
	 * goes straight to onAllPartsDownloaded.
	 */
	public void processQueue()
	{
		String reqName = "";
		String errorMessage = "";
		Enumeration queueEnumerated = queue.elements();
		boolean failed = false;
		ExportException exportException = null;
		try
		{
			while (queueEnumerated.hasMoreElements())
			{
				exportException = (ExportException) queueEnumerated.nextElement();
				String sourceUrl = exportException.url;
				String destUrl = exportException.mapName;
				Vector params  = exportException.params;
				if(isCancelled())
					return;
				
				currentTask = new MapFetchTask(this, sourceUrl, destUrl, params);
				
				// A non-null params switches the task to its polygon fetcher.
				if(params!=null)
					currentTask.setUsePolygonFetcher(true);
				reqName = destUrl;
				if(!isCancelled()&&listener!=null)
					listener.onStart(reqName);				
				currentTask.fetch();
				if(!isCancelled()&&listener!=null)
					listener.onPartDone(reqName, false, "");
			}
		}
		catch (Exception ex)
		{
			failed = true;
			errorMessage = ex.toString();
		}
		// Once cancelled no final callback is sent, so a cancelled run ends silently.
		if(!isCancelled()&&listener!=null)
		{
			if (failed)
			{
				listener.onPartDone(reqName, true, errorMessage);
			}
			else {
				listener.onAllPartsDownloaded();
			}
		}
	}
	@Override
	public void onComplete(String unzipDirInMapsDir, boolean failed,
			String errorMessage) {
	}
    //Runnable implementation
    @Override
    public void run()
    {
    	runQueue();
    }
    public void runQueue()
    {
    	start();
    }
	
	//Implementation of Task interface
	@Override
	public void execute() {
       	// The flag is set before the task is cancelled, so processQueue stops at its next check
       	// even if the task's execute throws.
       	this.cancelled = true;
		try
		{
			if (currentTask != null)
			{
				currentTask.execute();
			}
		}
		catch (Exception ex)
		{

		}
		
	}
}
