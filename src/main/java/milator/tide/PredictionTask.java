/*
 * Fetches current data for one station and parses it with StationXmlLoader into an ElementSource.
 * highLowType chooses the variant: type 2 calls fetchMarineStationList with
 * buildCurrentStationParams, sends no dates, parses the response as gzip and formats dates without
 * a separator, while type 1 calls fetchMarineStationInfo with buildCurrentPredictionParams and
 * dash-separated dates. fetch runs startRequest, which either parses the cached file for this
 * station and type or downloads to a temporary path; onComplete starts the parse, and onResult
 * stores the result and copies the download into the cache. fetch then reports to the
 * PredictionListener unless execute has cancelled the task.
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

public class PredictionTask implements Runnable, TideCallback, Task, CompletionListener 
{
    private KeyCache checks;

    private String stationId;
    private int dayRange;
    private PredictionListener listener;
    private String startDate;
    private String endDate;
    private boolean cacheOnly;
    private Context context;
    private String cachePath;
    /**
     * Set by startParse and cleared by execute.
     */
    private StationXmlLoader parser;

    private MapFetchTask request;

    private ElementSource result;

    private volatile boolean cancelled;

    private boolean failed;

    private String errorMessage;

    /**
     * Selects the request, cache slot, date format and gzip parsing; only the values 1 and 2 are
     * handled specially.
     */
    private int highLowType;

    /**
     * -1 until onResult stores the parser's error code.
     */
    private int highLow;

    public PredictionTask(String stationId, int dayRange,
                          PredictionListener listener, boolean cacheOnly,
                          int highLowType, Context context)
    {
        checks = null;
        this.stationId = stationId;
        this.dayRange = dayRange;
        this.listener = listener;
        this.cacheOnly = cacheOnly;
        this.highLowType = highLowType;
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
        // Must come after highLowType is assigned, because setDateRange reads it to choose the
        // date format.
        setRangeFromDays(dayRange);
    }
    
    private void setRangeFromDays(int days)
    {
        long currentTime = System.currentTimeMillis();
        
        long end;
        
        // Spans are in milliseconds; for example days 2 adds 30 × 86,400,000 = 2,592,000,000 ms,
        // and any value other than 0, 1 or 2 makes start and end the same instant.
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

        setDateRange(currentTime, end);
    }
    


    
    
    private void startParse(String path)
    {
        // Only type 2 responses are read as gzip, whatever the file name.
        boolean gzip = highLowType == 2 ? true : false;

        parser = new StationXmlLoader(path, this, gzip);
        parser.execute5();
    }


    private boolean isCancelled()
    {
        return cancelled;
    }
    
    private void saveCache()
    {
        // Data read from the cache is not copied back; cachePath is set only when a download was
        // started.
        boolean foundInCache = cacheOnly;
        try
        {
            if (!foundInCache && cachePath != null)
            {
                // all we have to do is copy the file over to the wind cache store..
                CatalogStore store = CatalogStore.getInstance();
                
                if (store.isWeatherCacheReady())
                {
                    // The cache path depends on highLowType, so each type keeps its own file per
                    // station, and loadFromCache looks up the same type.
                    String dst = store.getCachePath(stationId, highLowType);
                    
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
        String windCachePath = store.getCachePath(stationId, highLowType);
        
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

                MapStore mstore = MapStore.getInstance();
                Vector favorites = mstore.getFavorites();
                MapStoreClient mclient = MapStoreClient.getInstance();
                Vector postParms;
                    
                // Type 2 sends no dates; every other type sends startDate and endDate, which stay
                // empty strings unless the type is 1.
                if (highLowType == 2)
                {
                    url = mclient.fetchMarineStationList();
                    postParms = mclient.buildCurrentStationParams(favorites, stationId, getCacheDir());                        
                }
                else
                {
                    url = mclient.fetchMarineStationInfo();
                    
                    
                    postParms = mclient.buildCurrentPredictionParams(favorites, stationId, startDate, endDate, getCacheDir());
                    
                }
                
                // Recorded before the fetch so that saveCache can copy this file after a
                // successful parse.
                cachePath = fullCachePath;
                
                request = new MapFetchTask(this, url, fullCachePath, postParms);
                request.setUsePolygonFetcher(true);

                request.runFetch();
            }
            
        }        
    }
    
    // CancelTask
    
    public void execute()
    {
        // The flag is set first so fetch skips the listener; request and parser are then stopped
        // in separate try blocks, so a failure in one does not prevent the other.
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
        
        // Type 2 formats with an empty separator and type 1 with a dash; any other type leaves
        // both dates as the empty strings set in the constructor.
        if (highLowType == 2)
        {
            startDate = DateUtil.formatDate(start, "");
            endDate = DateUtil.formatDate(end, "");            
        }
        else if (highLowType == 1)
        {
            startDate = DateUtil.formatDate(start, "-");
            endDate = DateUtil.formatDate(end, "-");                        
        }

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

    // TideCallback - parsing has finished.
    public void onResult(ElementSource source,
                         boolean f,
                         String message, int hlt)
    {
        failed = f;
        // highLow is taken even on failure, so the parser's error code reaches the listener.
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
