/*
 * Downloads a catalog's zip archive into its catalog directory, unpacks it there and reports the
 * outcome to a DownloadListener. download() creates the directory, asks MapStoreClient for the
 * file URL and queues it into a DownloadQueue writing tmp.zip. The queue and the ZipUnpacker both
 * get this object as their callback target, so onPartDone and onFinished record results and
 * onAllPartsDownloaded extracts and deletes the zip. The failed flag and message text are the
 * state those callbacks write and downloadAndNotify reads when it notifies.
 */
package milator.catalog;

import milator.network.DownloadCallback2;
import milator.network.DownloadQueue;
import milator.network.ZipUnpacker;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;
import milator.util.Task;

public class CatalogDownloader implements Runnable, Task, milator.network.DownloadListener, DownloadCallback2
{
    int catalogId;
    private DownloadListener listener;
    private boolean failed;
    private String message;
    /**
     * volatile so a cancel set by execute() on one thread is seen by the thread running
     * downloadAndNotify.
     */
    private volatile boolean cancelled;
    private DownloadQueue downloader;
    private ZipUnpacker unzipper;
    
    public CatalogDownloader(int catalogId, DownloadListener listener)
    {
        this.catalogId = catalogId;
        this.listener = listener;
        failed = false;
        message = "";
        cancelled = false;
        downloader = null;
        unzipper = null;
    }
    
    private void extract(String zip_at, String dir)
    {
        unzipper = new ZipUnpacker(this);
        unzipper.addEntry(zip_at, dir);
        unzipper.runExtraction();
    }

    /**
     * Adds a separator when the directory lacks one: a directory "/root/cat" gives
     * "/root/cat/tmp.zip".
     */
    private String tmpZipPath()
    {
        String dir = CatalogPaths.getInstance().directoryFor(catalogId);
        if(!dir.endsWith("/"))
        {
            dir += "/";
        }
        dir += "tmp.zip";
        return dir;
    }
    
    @Override
    public void execute() 
    {
        try
        {
            // Set before the workers are stopped so a notification still pending in
            // downloadAndNotify is skipped; each stop has its own catch, so a failure stopping the
            // downloader still lets the unzipper be stopped.
            cancelled = true;
            if(downloader != null)
            {
                downloader.execute();
                downloader = null;
            }
        }
        catch(Exception ex)
        {
            
        }
        
        try
        {
            if(unzipper != null)
            {
                unzipper.execute();
                unzipper = null;
            }
        }
        catch(Exception ex)
        {
            
        }
    }

    @Override
    public void onStart(String url)
    {
    }
    
    @Override
    public void onPartDone(String id, boolean err, String msg)
    {
        // Each report replaces failed, so the last part reported decides it, while messages
        // accumulate in arrival order.
        failed = err;
        message += msg;
    }

    @Override
    public void onFinished(boolean err, String msg)
    {
        failed = err;
        message += msg;
    }

    @Override
    public void onMessage(String message)
    {
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
    
    public void download()
    {
        String targetPath = CatalogPaths.getInstance().directoryFor(catalogId);
        
        // Without the directory there is nowhere to write tmp.zip, so this returns early with
        // failed set and no download queued; downloadAndNotify then reports this message.
        if(!FileUtil.createDir(targetPath))
        {
            failed = true;
            message = "Could not create catalog dir:" + targetPath;
            return;
        }
        
        String url = MapStoreClient.getInstance().fetchCatalogFile(this.catalogId);
        
        downloader = new DownloadQueue(this);
        
        String tmpZipPath = tmpZipPath();
        downloader.enqueue(url, tmpZipPath, null);
        
        downloader.runQueue();
    }    

    public void downloadAndNotify()
    {
        try
        {
            download();
            
            if(!isCancelled())
            {
                if(listener != null)
                {
                    // Reports whatever failed and message hold when download() returns.
                    listener.onComplete(failed, message);
                }
            }
        }
        catch(Exception ex)
        {
            if(!isCancelled())
            {
                if(listener != null)
                {
                    // An exception from download() is folded into the same report, appended after
                    // any messages already gathered.
                    this.failed = true;
                    this.message += ex.toString();
                    listener.onComplete(failed, message);
                }
            }
        }
    }

    @Override
    public void onAllPartsDownloaded()
    {
        // Extracts into the same directory download() wrote to, then removes the archive; a failed
        // delete is ignored and leaves tmp.zip behind.
        String tmpZipPath = tmpZipPath();
        extract(tmpZipPath, CatalogPaths.getInstance().directoryFor(catalogId));
        try
        {
            FileUtil.deleteFile(tmpZipPath);
        }
        catch(Exception ex)
        {
            
        }
    }

    @Override
    public void run()
    {
        downloadAndNotify();
    }
}
