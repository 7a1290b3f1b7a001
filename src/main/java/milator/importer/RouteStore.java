/*
 * Abstract interface for storing imported routes as TrackRecord objects and waypoint files as
 * StoredEntry objects, with list, create, rename, delete and export operations. getInstance lazily
 * creates a single FileRouteStore on first use and returns it afterwards. That construction
 * creates the storage directories and loads both lists.
 */
package milator.importer;

import java.util.Enumeration;

import milator.poi.WaypointCollection;
import milator.storage.TrackRecord;
import milator.tracker.Track2;
import milator.tracker.TrackPainter;
import milator.util.IntList;

public abstract class RouteStore
{
    private static RouteStore instance = null;
    
    public static RouteStore getInstance()
    {
        if(instance == null)
        {
            instance = new FileRouteStore();
        }
        return instance;
    }
    
    public abstract Enumeration listRoutes();

    public abstract StoredEntry getEntry(String name);
    
    /**
     * Opens a record for an existing directory name. createTempRoute instead generates a new
     * directory from a display name.
     */
    public abstract TrackRecord createRoute(String routeDirName, String displayName);
    
    public abstract TrackRecord createTempRoute(String displayName, 
                                                boolean bDeleteIfExists) 
       throws StoreException;

    /**
     * Declares no checked exceptions; FileRouteStore still throws StoreException and IOException
     * unchecked.
     */
    public abstract TrackRecord createRouteFrom(TrackPainter painter,String routeName);
    
    public abstract void deleteEntry(StoredEntry entry);
    public abstract void renameEntry(StoredEntry entry, String newDisplayName)  
        throws StoreException;
    public abstract void saveCollection(StoredEntry entry, WaypointCollection coll)
        throws StoreException;
    public abstract void deleteRoute(TrackRecord route);
    public abstract void renameRoute(TrackRecord route, String newDisplayName)
        throws StoreException;
    
    public abstract void updateRoute(TrackRecord route, 
                                     IntList selectedIndices, 
                                     WaypointCollection wayptColl,
                                     WaypointCollection secondColl) 
        throws StoreException;
            
    public abstract void exportRoute(TrackRecord route, Track2 traverser) 
        throws StoreException;
    
    public abstract String getFilePath(String fileRoute);
    public abstract Enumeration listWaypoints();
    public abstract StoredEntry getWaypointEntry(String wayptfile, String displayName);
    public abstract String getTempDirPath();
    
    public abstract StoredEntry makeEntry(String dirPath, 
                                          String entryName);
}
