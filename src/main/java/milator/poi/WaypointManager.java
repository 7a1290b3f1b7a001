/*
 * Abstract access to waypoint-collection storage, with a lazily created PoiFileCache as the shared
 * instance. It also has static helpers that create an empty WaypointList and set a collection's
 * tile zoom. Callers get the instance through getInstance and load, save and release collections
 * through its abstract methods.
 */
package milator.poi;

import java.io.IOException;
import java.util.Enumeration;

public abstract class WaypointManager
{
	private static PoiFileCache instance = null;
	
	public abstract WaypointCollection loadByName (String mapName) throws IOException;
	
	public static WaypointCollection createCollection ()
	{
		WaypointCollection collection = new WaypointList ();
		
		return collection;
	}
	
	/**
	 * Sets the offset so later adds get their tile at that zoom, and computes the tile of the
	 * existing waypoints at it.
	 */
	public static void applyIndex (WaypointCollection collection, int index)
	{
		Waypoint waypoint;
		collection.setIndexOffset (index);
		
		Enumeration e = collection.elements ();
		
		while (e.hasMoreElements ())
		{
			waypoint = (Waypoint) e.nextElement ();
			waypoint.computeTile (index);
		}		
	}
	
	/**
	 * Created on first use and returned on every later call.
	 */
	public static WaypointManager getInstance ()
	{
		if (instance == null)
			instance = new PoiFileCache ();
		
		return instance;
	}
	
	public abstract WaypointCollection loadFromPath (String path, boolean needDecrypt) throws IOException;	
	public abstract void readInto (String path, boolean needDecrypt, WaypointCollection collection) throws IOException;
	public abstract void saveDefault (WaypointCollection collection) throws IOException;
	public abstract void writeTextFile (WaypointCollection collection, String path) throws IOException;
	
	public abstract void saveCollection (WaypointCollection collection) throws IOException;
	public abstract String getCurrentName ();
	public abstract void releaseCollection (WaypointCollection collection);	
	public abstract WaypointCollection loadDefault () throws IOException;	
	public abstract boolean isCurrent (WaypointCollection collection);
}
