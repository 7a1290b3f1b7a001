/*
 * Unpacks a KMZ archive into a directory, usually from a worker thread through run, and reports
 * the path of its first .kml entry to a ResultCallback. extract creates the directory and drives a
 * ZipUnpacker. The unpacker reports back through this object's onMessage, which supplies entry
 * names, and onFinished, which supplies status. execute is the cancel hook: it sets the cancelled
 * flag and forwards to the unpacker. Once cancelled, no result is reported.
 */
package milator.importer;

import milator.network.DownloadListener;
import milator.network.ZipUnpacker;
import milator.util.FileUtil;
import milator.util.Task;

public class KmzUnarchiver implements Runnable, Task, DownloadListener
{
    private ResultCallback listener;
    private String unarchiveDir;
    private String kmzFile;
    /**
     * volatile because execute may run on another thread than process.
     */
    private volatile boolean cancelled;
    private boolean failed;
    private String errorMessage;
    private String kmlPath;
    private volatile ZipUnpacker archiver;
    
    public KmzUnarchiver(ResultCallback listener, 
                         String unarchiveDir, 
                         String kmzFile) 
    {
        this.listener = listener;
        this.unarchiveDir = unarchiveDir;
        this.kmzFile = kmzFile;
        this.cancelled = false;
        this.failed = false;
        this.errorMessage = "";
        this.kmlPath = "";
        this.archiver = null;
    }
    
    /**
     * Finding no KML is treated as a failure only when the unpacker itself reported success, so
     * the unpacker's error text is kept.
     */
    private void extract()
    {
        if(!FileUtil.createDir(unarchiveDir))
        {
            failed = true;
            errorMessage = "Error creating KMZ unarchive directory:" + unarchiveDir;
            return;
        }

        archiver = new ZipUnpacker(this);      
        archiver.setMosaic(false);
        archiver.addEntry(kmzFile, unarchiveDir);
        archiver.runExtraction();      

        if(!failed )
        {
            if( kmlPath.equals(""))
            {
                failed = true;
                errorMessage = "No KML file found in the .kmz archive";
            }
        }
        
        return;
    }
    
    //From Task
    @Override
    public void execute() 
    {
        // The flag is set before the unpacker is stopped, so process will not report. If
        // extraction has not started, only the flag is set.
        this.cancelled = true;
        try
        {
            if(archiver != null)
            {
                archiver.execute();
            }
        }
        catch(Exception ex)
        {
        }
    }

     //DownloadListener
    @Override
    public void onFinished(boolean bFailed, String errText)
    {
        this.failed = bFailed;
        this.errorMessage = errText;
    }
    
     //DownloadListener
    @Override
    public void onMessage(String msg)
    {
        // Only the first .kml name is kept. It is appended directly to unarchiveDir, so "/tmp/k/"
        // and "doc.kml" give "/tmp/k/doc.kml".
        if(kmlPath.equals("") && (msg != null) && (msg.endsWith(".kml")))
        {
            this.kmlPath = unarchiveDir + msg;
        }
    }
    
    public boolean isCancelled()
    {
        return this.cancelled;
    }
    
    public void process()
    {
        try
        {
            extract();
            if(!this.isCancelled())
            {                       
                listener.onComplete(kmlPath, failed, errorMessage);
            }
            return;
        }
        catch(Exception ex)
        {
            // The exception text is appended to any message already set by the unpacker.
            if(!this.isCancelled())
            {                       
                failed = true;
                errorMessage = errorMessage + ex.toString();
                listener.onComplete(kmlPath, failed, errorMessage);
            }
        }
    }

    @Override
    public void run() 
    {
        this.process();
    }
}
