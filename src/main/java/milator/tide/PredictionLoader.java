/*
 * Fetches tide predictions for one station and parses them into a StationSource, either from a new
 * download or from the station's cache file. fetch calls startRequest, which in cache-only mode
 * parses the cached file directly and otherwise has MapFetchTask download to a temporary path;
 * onComplete then starts a ParseTask, and onParsed stores the result and copies the download into
 * the cache. fetch reports whatever result, failed, errorMessage and highLow those callbacks have
 * set by the time startRequest returns, unless execute has cancelled the load.
 */
package milator.tide;

import android.content.Context;

import java.util.Vector;

import milator.network.CompletionListener;
import milator.network.MapFetchTask;
import milator.storage.KeyCache;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.util.DateUtil;
import milator.util.FileUtil;
import milator.util.Task;

public class PredictionLoader implements Runnable, ParseCallback, Task, CompletionListener 
{
    /**
     * Created and loaded on first use in getCacheDir, so the Context is read only when a network
     * request is built.
     */
    private KeyCache checks;

    private String stationId;
    private int dayRange;
    private LoaderListener listener;
    private String startDate;
    private String endDate;
    private boolean cacheOnly;
    private Context context;
    private String cachePath;
    /**
     * Volatile because execute may run on another thread and must see the current parser and
     * request in order to stop them.
     */
    private volatile ParseTask parser;

    private volatile MapFetchTask request;

    private StationSource result;

    private volatile boolean cancelled;

    private boolean failed;

    private String errorMessage;

    /**
     * -1 until onParsed stores the parser's error code.
     */
    private int highLow;

    public PredictionLoader(String stationId, int dayRange,
                          LoaderListener listener, boolean cacheOnly,
                          Context context)
    {
        checks = null;
        this.stationId = stationId;
        this.dayRange = dayRange;
        this.listener = listener;
        this.cacheOnly = cacheOnly;

        this.context = context;
        cancelled = false;
        failed = false;
        errorMessage = "";
        highLow = -1;
        result = null;
        request = null;
        parser = null;
        startDate = "";
        endDate = "";
        cachePath = null;
        setRangeFromDays(dayRange);
    }
    
    private void setRangeFromDays(int days)
    {
        long currentTime = System.currentTimeMillis();
        
        long end;
        
        // Spans are in milliseconds; for example days 1 adds 6 × 86,400,000 = 518,400,000 ms, and
        // any value other than 0, 1 or 2 makes start and end the same instant.
        if (days == 0)
        {
            // 1 Day Out.
            
            end = currentTime + 86400000L;
        }
        else if (days == 1)
        {
            // 6 Days Out.
            
            end = currentTime + 6 * 86400000L;
        }
        else if (days == 2)
        {
            // 30 days from the starting date.
            end = currentTime + 30 * 86400000L;                
        }
        else
        {
            // Just pick something.
            end = currentTime;
        }        

        // setDateRange formats both ends with a dash separator, and the strings are sent as
        // request parameters.
        setDateRange(currentTime, end);
    }
    


    
    
    private void startParse(String path)
    {

        parser = new ParseTask(path, this);
        // ParseTask.finish parses on this thread and calls onParsed before it returns, unless the
        // parser has been cancelled.
        parser.finish();
    }


    private boolean isCancelled()
    {
        return cancelled;
    }
    
    private void saveCache()
    {
        // Data read from the cache is not copied back; cachePath is set only when a download was
        // started, so nothing is copied without one.
        boolean foundInCache = cacheOnly;
        try
        {
            if (!foundInCache && cachePath != null)
            {
                // all we have to do is copy the file over to the wind cache store..
                CatalogStore store = CatalogStore.getInstance();
                
                if (store.isWeatherCacheReady())
                {
                    // Uses type 0, the same key loadFromCache reads, so fresh and cached loads
                    // share one file per station.
                    String dst = store.getCachePath(stationId, 0);
                    
                    // Copy failures are ignored, and the parsed result is still reported.
                    FileUtil.copyFile(cachePath, dst);
                }
            }
        }
        catch (Exception e)
        {
        }        
    }
    
    private void loadFromCache()
    {
        CatalogStore store = CatalogStore.getInstance();
        String windCachePath = store.getCachePath(stationId, 0);
        
        if (!FileUtil.exists2(windCachePath))
        {
            failed = true;
            // Overwrites any earlier message; fetch then reports failure with a null result.
            errorMessage = "Cached data does not exist for this station.";
            // Nothing cached for this station yet.
        }
        else
            startParse(windCachePath);
    }

    private String getCacheDir()
    {
        if (checks == null)
        {
            checks = new KeyCache();
            checks.load(context);
        }    

        return checks.getValue();
    }
    
    private void startRequest()
    {
        if (cacheOnly)
        {
            loadFromCache();
        }
        else
        {
            CatalogStore store = CatalogStore.getInstance();
            // When the store is unavailable no request is made, and fetch reports the failure.
            if (!store.isAvailable())
            {
                failed = true;
                errorMessage += "Error creating tmp weather cache dir.";
            }
            else
            {            
                // Store the results in a temporary cache...
                String fullCachePath = store.getTempPath();
                String url;

                MapStoreClient mclient = MapStoreClient.getInstance();
                Vector postParms;
                
                MapStore mstore = MapStore.getInstance();
                Vector favorites = mstore.getFavorites();
                url = mclient.fetchMarineStationData();

                // The favorites, station id, date range and the value from getCacheDir are all
                // sent as POST parameters.
                postParms = mclient.buildTidePredictionParams(favorites, stationId, startDate, endDate, getCacheDir());
                
                // Recorded before the fetch so that saveCache can copy this file after a
                // successful parse.
                cachePath = fullCachePath;
                
                request = new MapFetchTask(this, url, fullCachePath, postParms);
                request.setUsePolygonFetcher(true);

                // this is passed as the CompletionListener, so the download outcome comes back
                // through onComplete.
                request.runFetch();
            }
            
        }        
    }
    
    // CancelTask
    
    public void execute()
    {
        // The flag is set first so fetch skips the listener even if the running step completes;
        // request and parser are then stopped in separate try blocks, so a failure in one does not
        // prevent the other.
        cancelled = true;        

        // This aborts the current request.
        try
        {
            if (request != null)
            {
                request.execute();
                request = null;                    
            }
        }
        catch (Exception e)
        {

        }

        try
        {
            if (parser != null)
            {
                parser.execute();
                parser = null;
            }                
        }
        catch (Exception e)
        {

        }        
    }
    
    public void setDateRange(long start, long end)
    {
        
        startDate = DateUtil.formatDate(start, "-");
        endDate = DateUtil.formatDate(end, "-");            

    }
    
    // CompletionListener - the download has finished.
    public void onComplete(String filePath, boolean f, String message)
    {
        // A failed download skips parsing, so result stays null.
        failed = f;
        
        if (failed)
        {
            errorMessage += message;    
        }
        else 
        {
            startParse(filePath);
        }
    }

    // ParseCallback - parsing has finished.
    public void onParsed(StationSource source,
                         boolean f,
                         String message, int hlt)
    {
        // highLow is taken even on failure, so the parser's error code reaches the listener.
        failed = f;
        highLow = hlt;
        if (failed)
        {
            errorMessage += message;    
        }
        else
        {
            // Just copy the file if not already in cache...
            saveCache();

            // The cache copy runs only on success and happens before the result is stored.
            result = source;
            
        }

    }    
    
    public void fetch()
    {
        try
        {
            startRequest();

            // The report is made on the thread running fetch.
            if (!isCancelled())
                listener.onResult(result, failed, errorMessage, highLow);
        }
        catch (Exception e)
        {
            if (!isCancelled())
            {
                // An exception from any step, including the listener call above, ends in a report
                // with a null result and the exception text appended.
                failed = true;
                errorMessage = errorMessage + e.toString();
                listener.onResult(null, failed, errorMessage, highLow);
            }
        }
    }    
    
    public void run() 
    {
        fetch();                
    }        
}
