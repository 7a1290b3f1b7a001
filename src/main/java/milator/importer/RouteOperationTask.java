/*
 * Runs one batch operation on routes or stored waypoint entries, chosen by an integer code, then
 * reports through an OperationCallback. The matching setter must be called before run. Codes 0, 1,
 * 5 and 6 use the route list and code 2 uses the entry list. Code 3 uses a route and a new name,
 * and code 4 uses an entry and a new name. A failing item is recorded and the loop continues, so
 * errorLog can collect several messages. execute only sets the cancelled flag, and an operation
 * already running still finishes but is not reported.
 */
package milator.importer;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.TrackRecord;
import milator.util.Task;

public class RouteOperationTask implements Runnable, Task
{
    private TrackRecord route;
    private StoredEntry entry;
    private int operation;
    private OperationCallback listener;
    /**
     * Set by any of setRouteList, setRouteSet or setRouteRefs, which all assign this same field.
     */
    private Vector routes;
    private Vector entries;
    private volatile boolean cancelled;
    private boolean failed;
    /**
     * Messages are appended with no separator between them.
     */
    private String errorLog;
    private String newRouteName;
    
    public RouteOperationTask(int operation, OperationCallback listener) 
    {
        this.operation = operation;
        this.listener = listener;
        this.routes = null;
        this.entries = null;
        this.cancelled = false;
        this.failed = false;
        this.errorLog = "";
        this.newRouteName = "";
    }
    
    private boolean isCancelled()
    {
        return this.cancelled;
    }
     
    /**
     * Calls open() on each route. An element that is not a TrackRecord fails its own iteration
     * only.
     */
    private void clearRoutes() 
    {
        Enumeration e = routes.elements();
        while(e.hasMoreElements())
        {
            try
            {    
                TrackRecord refRoute = (TrackRecord)e.nextElement();
                refRoute.open();
            }
            catch(Exception ex)
            {
                failed = true;
                errorLog = errorLog + ex.toString();
            }
        }
    }

    /**
     * FileRouteStore.deleteRoute swallows its own errors, so failures recorded here come mainly
     * from casting or from getting the store.
     */
    private void deleteRoutes() 
    {
        Enumeration e = routes.elements();
        while(e.hasMoreElements())
        {
            try
            {    
                TrackRecord refRoute = (TrackRecord)e.nextElement();
                RouteStore store = RouteStore.getInstance();
                store.deleteRoute(refRoute);
            }
            catch(Exception ex)
            {
                failed = true;
                errorLog = errorLog + ex.toString();
            }
        }
    }
    
    private void deleteEntries() 
    {
        Enumeration e = entries.elements();
        while(e.hasMoreElements())
        {
            try
            {    
                StoredEntry entry = (StoredEntry)e.nextElement();
                RouteStore store = RouteStore.getInstance();
                store.deleteEntry(entry);
            }
            catch(Exception ex)
            {
                failed = true;
                errorLog = errorLog + ex.toString();
            }
        }
    }
    
    private void renameRoute() 
    {
        try
        {    
            RouteStore store = RouteStore.getInstance();
            store.renameRoute(this.route, newRouteName);
        }
        catch(Exception ex)
        {
            failed = true;
            errorLog = errorLog + ex.toString();
        }
    }
    
    private void renameEntry() 
    {
        try
        {    
            RouteStore store = RouteStore.getInstance();
            store.renameEntry(this.entry, newRouteName);
        }
        catch(Exception ex)
        {
            failed = true;
            errorLog = errorLog + ex.toString();
        }
    }

    /**
     * RouteReverser writes a new reversed route for each input, and the returned record is not
     * kept here.
     */
    private void reverseRoutes() 
    {
        Enumeration e = routes.elements();
        while(e.hasMoreElements())
        {
            try
            {    
                TrackRecord refRoute = (TrackRecord)e.nextElement();
                RouteReverser reverser = new RouteReverser();
                reverser.reverseRoute(refRoute);
            }
            catch(Exception ex)
            {
                failed = true;
                errorLog = errorLog + ex.toString();
            }
        }
    }
    
    /**
     * Codes 5 and 6 run the same reversal. Any other code does nothing and is reported as success.
     */
    private void runOperation()
    {
        if(this.operation == 0)
        {
            this.clearRoutes();
        }
        else if(this.operation == 1)
        {
            this.deleteRoutes();
        }
        else if(this.operation == 2)
        {
            this.deleteEntries();
        }
        else if(this.operation == 3)
        {
            this.renameRoute();
        }
        else if(this.operation == 4)
        {
            this.renameEntry();
        }
        else if(this.operation == 5 || this.operation == 6)
        {
            this.reverseRoutes();
        }
        
        return;
    }
    
    //from Task
    @Override
    public void execute()
    {
        this.cancelled = true;
    }
    
    public void setRouteList(Vector refs)
    {
        this.routes = refs;
    }
    
    public void setRouteSet(Vector refs)
    {
        this.routes = refs;
    }

    public void setRouteRefs(Vector refs)
    {
        this.routes = refs;
    }

    public void setEntries(Vector refs)
    {
        this.entries = refs;
    }

    public void setEntryAndName(StoredEntry entry, String newRouteName)
    {
        this.entry = entry;
        this.newRouteName = newRouteName;
    }

    public void setRouteAndName(TrackRecord route, String newRouteName)
    {
        this.route = route;
        this.newRouteName = newRouteName;
    }

    /**
     * A null route list or entry list makes the chosen operation throw here, and that is reported
     * as a failure unless the task was cancelled.
     */
    public void process()
    {
        try
        {
            this.runOperation();
            if(!this.isCancelled())
            {                       
                listener.onComplete(operation, failed, errorLog);
            }
            return;
        }
        catch(Exception ex)
        {
            if(!this.isCancelled())
            {                       
                failed = true;
                errorLog = errorLog + ex.toString();
                listener.onComplete(operation, failed, errorLog);
            }
        }
    }

    //from Runnable
    @Override
    public void run() 
    {
        this.process();
    }
}
