/*
 * Keeps imported routes and waypoint files on disk under an "importdb/" directory in the map
 * storage root, with "routedb/" and "wayptdb/" subdirectories. Two text lists, myroutes.txt and
 * mywaypts.txt, index them as (directory key, display name) pairs. initialize loads each list once
 * into a Vector of FormPart. Every change edits that Vector in memory and then rewrites the whole
 * file through saveEntries. Route contents go through TrackStore records, and waypoint collections
 * are written by WaypointManager to paths carried by FileStoredEntry objects.
 */
package milator.importer;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.MapStore;
import milator.storage.TrackRecord;
import milator.storage.TrackStore;
import milator.tracker.Track2;
import milator.tracker.TrackPainter;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.IntList;
import milator.util.StringUtils;

public class FileRouteStore extends RouteStore
{
    /**
     * Appended to every generated temporary route directory name.
     */
    private static String tempDirSuffix = ".tdir";
    /**
     * Position of the directory-key line and the display-name line within each record of a list
     * file.
     */
    private static int routeDirColumn = 0;
    private static int routeNameColumn = 1;
    /**
     * File name of the marker that FileStoredEntry appends to an entry's path to flag it as
     * exported.
     */
    static String exportMarkerName = "exp.done";

    String routesFileName = "myroutes.txt";
    String waypointsFileName = "mywaypts.txt";
    
    private String tempDirName = "tmpua";
    
    /**
     * Both stay null if initialize could not create the storage directories, so later list edits
     * become no-ops.
     */
    private Vector routes = null;
    private Vector waypoints = null;
    
    public FileRouteStore()
    {
        initialize();
    }
    
    /**
     * The header line is split on commas, and its column count sets how many lines each record
     * takes. With "dir,name" each record is two lines: key then display name. Extra columns are
     * read and discarded. The loop ends when a key or name line is missing, so a half-written last
     * record is dropped. A missing or unreadable file is swallowed and leaves whatever was read so
     * far.
     */
    private void loadEntries(String entriesFile, Vector entries)
    {
        FileInputStream fin = null;
        
        try
        {
            File rtFile = new File(entriesFile);
            fin = new FileInputStream(rtFile);
            InputStreamReader rdr = new InputStreamReader(fin);
            LineNumberReader lineRdr = new LineNumberReader(rdr);
            //the header line gives the number of lines per entry
            String columnsLine = lineRdr.readLine();
            String[] columnNames = StringUtils.split(columnsLine, ",");
            final int numcolumns = columnNames.length;
            
            for(;;)
            {
                String dirName = "";
                String name = "";
                
                for(int i = 0; i < numcolumns; ++i)
                {
                    if(i == routeDirColumn)
                    {
                        dirName = lineRdr.readLine();
                        if(dirName == null)
                        {
                            throw new EOFException("EOF file reached.");
                        }
                    }
                    else if(i == routeNameColumn)
                    {
                        name = lineRdr.readLine();
                        if(name == null)
                        {
                            throw new EOFException("EOF file reached.");
                        }
                    }
                    else
                    {                    
                        lineRdr.readLine();
                    }
                }
                
                FormPart route = new FormPart(dirName, name);
                entries.addElement(route);
            }
        }
        catch(EOFException ex)
        {
            //we are done
            
        }
        catch(Exception ex)
        {
        }
        finally
        {
            if(fin != null)
            {
                try
                {
                    fin.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
    }
    
    /**
     * Only the first record whose key equals dirName is considered. It returns true only when the
     * display name actually changed, so callers rewrite the file only then. An unknown key adds
     * nothing.
     */
    private boolean updateEntry(Vector entries, String dirName, String displayName)
    {
        boolean bUpdated = false;
        
        if(entries != null)
        {
            Enumeration e = entries.elements();
            for(;e.hasMoreElements();)
            {   
                FormPart entry = (FormPart)e.nextElement();

                String entryId = (String)entry.name;
                if(entryId.equals(dirName))
                {
                    String curName = (String)entry.value;
                    if(!curName.equals(displayName))
                    {
                        entry.name = dirName;
                        entry.value = displayName;
                        bUpdated = true;
                    }
                    break;
                }
            }
        }
        
        return bUpdated;
    }
    
        
    /**
     * Overwrites the file with a "dir,name" header and two lines per record, the layout
     * loadEntries expects. Any failure is rethrown as StoreException carrying the cause's text.
     */
    private void saveEntries(String entriesFile, Vector entries) throws StoreException
    {
        PrintStream pstr = null;
        FileOutputStream fout = null;
                
        try
        {
            fout = new FileOutputStream(entriesFile);
            pstr = new PrintStream(fout);
            pstr.println("dir,name");
            
            Enumeration e = entries.elements();
            for( ; e.hasMoreElements(); )                
            {
                FormPart entry = (FormPart)e.nextElement();
                String dirName = (String)entry.name;
                String name = (String)entry.value;

                pstr.println(dirName);
                pstr.println(name);
            }
        }
        catch(Exception ex)
        {
            throw new StoreException(ex.toString());
        }
        finally
        {
            if(pstr != null)
            {
                try
                {
                    pstr.close();
                }
                catch(Exception ex)
                {
                    //don't care
                }
            }
            
            if(fout != null)
            {
                try
                {
                    fout.close();
                }
                catch(Exception ex)
                {
                    //don't care
                }
            }
        }
    }
    
    
    /**
     * Replaces the display name of the first record with the same key, or appends a new record. A
     * null list is silently ignored.
     */
    private void upsertEntry(Vector entries, String dirName, String displayName)
    {
        if(entries != null)
        {
            boolean bAdd = true;
            Enumeration e = entries.elements();
            for(;e.hasMoreElements();)
            {   
                FormPart entry = (FormPart)e.nextElement();

                String entryId = (String)entry.name;
                if(entryId.equals(dirName))
                {
                    entry.name = dirName;
                    entry.value = displayName;
                    bAdd = false;
                    break;
                }
            }
            if(bAdd)
            {
                FormPart entry = new FormPart(dirName, displayName);
                entries.addElement(entry);
            }
        }
    }
    
    /**
     * A sanitized name such as "ride" gives "ride.tdir". If that name sanitizes to empty, or
     * routedb/ride.tdir already exists, the current time in milliseconds is used instead, for
     * example "1700000000000.tdir".
     */
    private String makeTempName(String displayName)
    {
        String routeDirName = null;
        String sanitizedName = FileUtil.sanitizeFileName(displayName);
        
        if((sanitizedName == null) || sanitizedName.equals(""))
        {
            routeDirName = System.currentTimeMillis() + tempDirSuffix;
        }
        else
        {
            routeDirName = sanitizedName + tempDirSuffix;
            String rdpath = getRouteDirPath(routeDirName);
            if(FileUtil.exists2(rdpath))
            {
                routeDirName = System.currentTimeMillis() + tempDirSuffix;
            }
        }
        
        return routeDirName;
    }
    
    
    /**
     * The record's decodedPath() is the list key and pop() the display name, the same keys that
     * renameRoute and removeRoute look up.
     */
    private void addRoute(TrackRecord route) throws StoreException
    {
        String dirName = route.decodedPath();    
        String displayName = route.pop();
        upsertEntry(routes, dirName, displayName);
        //save the list to the DB
        String rtsFile = getRoutesFilePath();
        this.saveEntries(rtsFile, routes);
    }
    
    private String getRouteDirPath(String routeDirName)
    {
        String dbPath = getRouteDbPath();
        
        // Adds a separator only when one is missing, so "a/" and "a" both give "a/" +
        // routeDirName.
        if(!dbPath.endsWith("/"))
        {
            dbPath = dbPath + "/";
        }
        
        String routeDirPath = dbPath + routeDirName;
        return routeDirPath;
    }
    
    /**
     * Same naming rule as makeTempName, with ".poi.gz" instead of ".tdir" and the existence check
     * in the waypoint directory.
     */
    private String makePoiFileName(String displayName)
    {
        String sanitizedName = FileUtil.sanitizeFileName(displayName);
        
        String poiName = null;
        if((sanitizedName == null) || sanitizedName.equals(""))
        {
            poiName = System.currentTimeMillis() + ".poi.gz";
        }
        else
        {
            poiName = sanitizedName + ".poi.gz";
            String nampath = getWaypointPath(poiName);
            if(FileUtil.exists2(nampath))
            {
                poiName = System.currentTimeMillis() + ".poi.gz";
            }
        }
        
        return poiName;
    }
    
    private String getWaypointPath(String wayptName)
    {
        String dbPath = getWayptDbPath();
        
        if(!dbPath.endsWith("/"))
        {
            dbPath = dbPath + "/";
        }
        
        String routeDirPath = dbPath + wayptName;
        return routeDirPath;
    }
    
    private String getImportDirPath()
    {
        String mapRoot = MapStore.getInstance().getStorageRoot();
        
        if(!mapRoot.endsWith("/"))
        {
            mapRoot = mapRoot + "/";
        }
        
        // Every storage path in this class is built from this directory.
        String dbPath = mapRoot + "importdb/";
 
        return dbPath;
    }
    
    
    private String getRouteDbPath()
    {
        String importDirPath = getImportDirPath();
        
        if(!importDirPath.endsWith("/"))
        {
            importDirPath = importDirPath + "/";
        }
        
        String dbPath = importDirPath + "routedb/";
        return dbPath;
    }
    
    private String getWayptDbPath()
    {
        String importDirPath = getImportDirPath();
        
        if(!importDirPath.endsWith("/"))
        {
            importDirPath = importDirPath + "/";
        }
        
        String dbPath = importDirPath + "wayptdb/";
        return dbPath;
    }
    
    /**
     * Loads only on the first call; later calls keep the in-memory list even if the file changes.
     */
    private void loadRoutes()
    {
        if(routes == null)
        {
            routes = new Vector();
            String rtsFile = getRoutesFilePath();
            this.loadEntries(rtsFile, routes);
        }
    }
    
    private void loadWaypoints()
    {
        if(waypoints == null)
        {
            waypoints = new Vector();
            String wayptsFile = getWaypointsFilePath();
            this.loadEntries(wayptsFile, waypoints);
        }
    }
    
    //from RouteStore
    @Override
    public Enumeration listRoutes()
    {
        // Returns null when the routes list was never loaded. Otherwise it enumerates the live
        // Vector that later edits modify.
        Enumeration entries = null;
        
        if(routes != null)
        {
            entries = routes.elements();
        }
        
        return entries;
    }
    
    //from RouteStore
    @Override
    public StoredEntry getEntry(String displayName)
    {
        // The file name is derived from displayName. The entry keeps displayName as its label,
        // except when that is null or empty, where the generated file name serves as both.
        String sanitizedName = makePoiFileName(displayName);

        String poiName = null;
        if((displayName == null) || (displayName.equals("")))
        {
            poiName = sanitizedName;
        }
        else
        {
            poiName = displayName;
        }
        
        String namePath = getWaypointPath(sanitizedName);
        FileStoredEntry entry = new FileStoredEntry(this, poiName, namePath);
              
        return entry;
    }
    
    
    //from RouteStore
    @Override
    public TrackRecord createRoute(String routeDirName, String displayName)
    {
        String dbDirName = getRouteDirPath(routeDirName);
        TrackStore store = TrackStore.getInstance();
        TrackRecord collection = store.openRecord(dbDirName, displayName, true);
        
        return collection;
    }

    //from RouteStore
    @Override
    public TrackRecord createTempRoute(String routeName, boolean bDeleteIfExists) throws StoreException
    {
        // Steps in order: choose a directory name, open the record, drop any existing list row for
        // it, then create the directory. An empty routeName is replaced by the directory name. Any
        // failure becomes a StoreException. The new route is not added to the routes list here;
        // addRoute does that later.
        TrackRecord collection = null;
        
        try
        {
            String routeDirName = makeTempName(routeName);
            String dbDirName = getRouteDirPath(routeDirName);
            TrackStore store = TrackStore.getInstance();
            if(routeName == null || routeName.equals(""))
            {
                routeName = routeDirName;
            }
            collection = store.openRecord(dbDirName, routeName, true);
            try
            {
                this.deleteRoute(collection);
            }
            catch(Exception ex)
            {
            }

            //create the route directory
            if(!FileUtil.createDir(dbDirName))
            {
                throw new StoreException("Error creating temp route directory.");
            }
        }
        catch(Exception ex)
        {
            throw new StoreException(ex.toString());
        }
        
        return collection;
    }

    @Override
    public TrackRecord createRouteFrom(TrackPainter painter, String name) 
    {
        TrackRecord record = null;
        
        try
        {
            // StoreException and IOException pass through unchanged, and anything else is wrapped
            // in StoreException. All are rethrown unchecked, since the inherited signature
            // declares no checked exceptions.
            try
            {
                // The temporary route must exist before saveTo fills it, and it is listed only
                // after the save succeeds.
                record = this.createTempRoute(name, true);
                record.saveTo(painter);
                this.addRoute(record);
            }
            catch(StoreException ex)
            {
                throw ex;
            }
            catch(IOException ex)
            {
                throw ex;
            }
            catch(Exception ex)
            {
                throw new StoreException(ex.toString());
            }
        }
        catch(Throwable ex)
        {
            //rethrow checked exceptions undeclared
            throw sneakyThrow(ex);
        }

        return record;
    }

    //from RouteStore
    @Override
    public void deleteEntry(StoredEntry entry) 
    {
        // Deleting the files and removing the list row are guarded separately, so the row is still
        // removed when the delete fails. Every error is swallowed.
        try
        {
            String dirPath = entry.peek();
            FileUtil.deleteRecursive(dirPath);
        }
        catch(Exception ex)
        {
        }

        try
        {
            // In FileStoredEntry, isEmpty() returns the file-name part of the path, which is the
            // list key.
            String dirName = entry.isEmpty();
            String name = entry.pop();
            
            if(this.removeEntry(waypoints, dirName, name))
            {
                String wayptsFile = getWaypointsFilePath();
                this.saveEntries(wayptsFile, waypoints);
            }
        }
        catch(Exception ex)
        {
        }
    }

    //from RouteStore
    @Override
    public void renameEntry(StoredEntry entry, String newDisplayName)  throws StoreException
    {
        String dirName = entry.isEmpty();

        if(this.updateEntry(waypoints, dirName, newDisplayName))
        {
            //save the list to the DB
            String wayptsFile = this.getWaypointsFilePath();
            this.saveEntries(wayptsFile, waypoints);
        }        
    }
    
    //from RouteStore
    @Override
    public void saveCollection(StoredEntry entry, WaypointCollection wayptColl) throws StoreException
    {
        // The existing file and list row are removed first. The collection is then written to the
        // entry's path, and its row is re-added with pop() as the display name.
        try
        {
            try
            {
                this.deleteEntry(entry);
            }
            catch(Exception ex)
            {
            }
            
            String wayptFile = entry.peek();
            WaypointManager wayptMgr = WaypointManager.getInstance();
            wayptMgr.writeTextFile(wayptColl, wayptFile);
            String dirName = entry.isEmpty();
            String name = entry.pop();
            this.upsertEntry(waypoints, dirName, name);
            String wayptsFile = getWaypointsFilePath();
            this.saveEntries(wayptsFile, waypoints);
        }
        catch(Exception ex)
        {
            throw new StoreException(ex.toString());
        }
    }

    
    //from RouteStore
    @Override
    public void deleteRoute(TrackRecord route)
    {
        // Errors from open() are ignored so that the list row is removed regardless.
        try
        {
            route.open();
        }
        catch(Exception ex)
        {
        }
        
        try
        {
            boolean updatedList = this.removeRoute(route);
            if(updatedList)
            {
                //save the list to the DB
                String rtsFile = getRoutesFilePath();
                this.saveEntries(rtsFile, routes);
            }
        }
        catch(Exception ex)
        {
        }            
    }

    //from RouteStore
    @Override
    public void renameRoute(TrackRecord route, String newDisplayName)  throws StoreException
    {
        String dirName = route.decodedPath();
        
        if(this.updateEntry(routes, dirName, newDisplayName))
        {
            //save the list to the DB
            String rtsFile = getRoutesFilePath();
            this.saveEntries(rtsFile, routes);
        }
    }
    
    //from RouteStore
    @Override
    public void updateRoute(TrackRecord route,
                              IntList indexList,
                              WaypointCollection wayptColl,
                              WaypointCollection secondColl) throws StoreException 
    {
        // The points are added to the route record before the route is registered or renamed in
        // the routes list.
        try
        {   
            route.addPointAt(indexList, wayptColl);
            if(secondColl != null)
            {
                route.addPoint(secondColl);
            }
            this.addRoute(route);
        }
        catch(Exception ex)
        {
            throw new StoreException(ex.toString());
        } 
    }
    
    //from RouteStore
    @Override
    public void exportRoute(TrackRecord route, Track2 collection)
        throws StoreException
    {
        try
        {  
            TrackStore store = TrackStore.getInstance();
            store.saveTrackFor(collection, "", route, false, 
                              13); 
        }
        catch(Exception ex)
        {
            throw new StoreException(ex.toString());
        }
        
        return;
    }
    
    
    //from RouteStore
    @Override
    public String getFilePath(String fileRelPath)
    {
        // fileRelPath is appended as given, with no separator handling on its own side.
        String dbPath = getImportDirPath();
        
        if(!dbPath.endsWith("/"))
        {
            dbPath = dbPath + "/";
        }
        
        String filePath = dbPath + fileRelPath;
        return filePath;
    }
    
    //from RouteStore
    @Override
    public Enumeration listWaypoints()
    {
        Enumeration entries = null;
        
        if(waypoints != null)
        {
            entries = waypoints.elements();
        }
        
        return entries;
    }

    //from RouteStore
    @Override
    public String getTempDirPath()
    {
        String dbPath = getImportDirPath();
        
        if(!dbPath.endsWith("/"))
        {
            dbPath = dbPath + "/";
        }
        
        // The result always ends with "/", unlike getFilePath's argument handling.
        String tempDirPath = dbPath + tempDirName + "/";
        
        return tempDirPath;
    }
    
    //from RouteStore
    @Override
    public StoredEntry getWaypointEntry(String wayptName, String displayName)
    {
        String entryPath = wayptName;
        // The reserved name maps to WaypointManager's current file name, used as the path as is.
        // Any other name is resolved under the waypoint directory.
        if("__default_waypt__".equals(wayptName))
        {
            WaypointManager wayptMgr = WaypointManager.getInstance();
            entryPath = wayptMgr.getCurrentName();
        }
        else
        {
            entryPath = this.getWaypointPath(wayptName);
        }
        
        FileStoredEntry storedEntry = new FileStoredEntry(this, displayName, entryPath);
        return storedEntry;
    }

    //from RouteStore
    @Override
    public StoredEntry makeEntry(String filePath, String displayName)
    {
        FileStoredEntry entry = new FileStoredEntry(this, 
                                                    displayName, 
                                                    filePath);
        return entry;
    }

    boolean removeRoute(TrackRecord route) 
    {
        String dirName = route.decodedPath();    
        String displayName = route.pop();
        return removeEntry(routes, dirName, displayName);
    }
    
    /**
     * The index is counted during the scan and the element is removed only after the enumeration
     * ends. Only the first matching key is removed, and displayName is not compared.
     */
    private boolean removeEntry(Vector entries, String dirName, String displayName)
    {
        boolean found = false;
        int index = 0;
        
        if(entries != null)
        {
            Enumeration e = entries.elements();
            for(;e.hasMoreElements();)
            {   
                FormPart entry = (FormPart)e.nextElement();

                String entryId = (String)entry.name;
                if(entryId.equals(dirName))
                {
                    found = true;
                    break;
                }
                ++index;
            }
            
            if(found)
            {
                entries.removeElementAt(index);
            }
        }
            
        return found;
    }
    
 
    public boolean initialize()
    {
        boolean bCreated = false;
        
        // The three directories are created in order and stop at the first failure. In that case
        // neither list is loaded and false is returned.
        if(FileUtil.createDir(getImportDirPath())
           && FileUtil.createDir(getRouteDbPath())
           && FileUtil.createDir(getWayptDbPath()))
        {
            loadRoutes();
            loadWaypoints();
            bCreated = true;
        }
        
        return bCreated;
    }


    String getRoutesFilePath()
    {
        String rtDirPath = getImportDirPath();
        
        if(!rtDirPath.endsWith("/"))
        {
            rtDirPath = rtDirPath + "/";
        }
        
        String rtsFile = rtDirPath + routesFileName;
        return rtsFile;
    }
    
        
    String getWaypointsFilePath()
    {
        String wayptsDirPath = getImportDirPath();
        
        if(!wayptsDirPath.endsWith("/"))
        {
            wayptsDirPath = wayptsDirPath + "/";
        }
        
        String wayptsFile = wayptsDirPath + waypointsFileName;
        return wayptsFile;
    }
    
    /**
     * Generic type erasure makes the cast a no-op at runtime, so any Throwable, checked or not,
     * propagates without being declared. The return type lets callers write "throw
     * sneakyThrow(ex)" so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
