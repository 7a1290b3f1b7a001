/*
 * Represents one stored waypoint file for FileRouteStore as a display name plus a file path. pop
 * returns the name, peek returns the path, and isEmpty returns the path's last component, which
 * the store uses as the list key. writeTo loads the file and serializes it with a header.
 * setActive and isReady manage an export marker whose path is the entry path directly followed by
 * "exp.done".
 */
package milator.importer;

import java.io.IOException;
import java.io.OutputStream;

import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.SyncException;
import milator.util.FileUtil;

public class FileStoredEntry implements StoredEntry
{
    final FileRouteStore owner;
    String name;
    /**
     * Holds the full file path that was passed in, not a directory.
     */
    String directory;
    
    public FileStoredEntry(FileRouteStore owner, String name, String directory)
    {
        this.owner = owner;
        this.name = name;
        this.directory = directory;
    }
    
    @Override
    public String pop()
    {
        return name;
    }


    /**
     * The file is loaded only if it exists. A missing file or an empty collection raises
     * SyncException, and other failures become IOException. Both leave through sneakyThrow even
     * though the signature declares none.
     */
    @Override
    public void writeTo(OutputStream ostr, Object callback)
    {
        try
        {
            try
            {
                String wpFile = this.peek();
                WaypointCollection coll = null;
                if(FileUtil.exists2(wpFile))
                {
                    WaypointManager wayptMgr = WaypointManager.getInstance();
                    coll = wayptMgr.loadFromPath(wpFile, false);
                }
                
                if(coll == null || coll.size() == 0)
                {
                    throw new SyncException("WayptCollectionEntry has no points");
                }
                String displayLabel = this.pop();
                String storageName = this.isEmpty();
                coll.saveWithHeader(ostr, displayLabel, storageName);            
            }
            catch(SyncException ex)
            {
                throw ex;
            }
            catch(Exception ex)
            {
                throw new IOException(ex.toString());
            }
        }
        catch(Throwable ex)
        {
            //rethrow checked exceptions undeclared
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * Activating deletes any old marker and writes a fresh one with the text "exported";
     * deactivating only deletes it. Each file error is ignored.
     */
    @Override
    public void setActive(boolean bActive)
    {
        String exportMarkerPath = this.getExportMarkerPath();
        if(bActive)
        {
            try
            {
                FileUtil.deleteFile(exportMarkerPath);
            }
            catch(Exception ex)
            {
            }
            
            try
            {
                FileUtil.writeText(exportMarkerPath, "exported");
            }
            catch(Exception ex)
            {
            }
        }
        else
        {
            try
            {
                FileUtil.deleteFile(exportMarkerPath);
            }
            catch(Exception ex)
            {
            }
        }
    }
    
    @Override
    public String peek()
    {
        return directory;
    }

    private String getExportMarkerPath()
    {
        // No separator is inserted, so the path ".../trip.poi.gz" gives the marker
        // ".../trip.poi.gzexp.done".
        String markerPath = this.peek() + FileRouteStore.exportMarkerName;
        return markerPath;
    }
    
    @Override
    public boolean isReady()
    {
        String markerPath = getExportMarkerPath();
        return FileUtil.exists2(markerPath);        
    }
    
    @Override
    public String isEmpty()
    {
        return getDisplayName();
    }
    
    public String getDisplayName()
    {
        String fileName = FileUtil.fileNameOf(this.directory);
        return fileName;
    }
    
    /**
     * Compares the stored path exactly with WaypointManager's current name, matching the path that
     * getWaypointEntry assigns for the default name.
     */
    @Override
    public boolean isDefault()
    {
        WaypointManager wayptMgr = WaypointManager.getInstance();
        String defaultName = wayptMgr.getCurrentName();
        if(this.directory.equals(defaultName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
 
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
