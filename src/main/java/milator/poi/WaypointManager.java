package milator.poi;

import java.io.IOException;
import java.util.Enumeration;

public abstract class WaypointManager
{
	/**
	 * Created on first use by getInstance; all callers share this one instance.
	 */
	private static PoiFileCache instance = null;
	
	public abstract WaypointCollection loadByName (String mapName);
	
	/**
	 * Always a new, empty WaypointList.
	 */
	public static WaypointCollection createCollection ()
	{
		WaypointCollection collection = new WaypointList ();
		
		return collection;
	}
	
	/**
	 * Sets the offset so later adds get the same number, and renumbers existing waypoints: index 3
	 * makes every number 3.
	 */
	public static void applyIndex (WaypointCollection collection, int index)
	{
		Waypoint waypoint;
		collection.setIndexOffset (index);
		
		Enumeration e = collection.elements ();
		
		while (e.hasMoreElements ())
		{
			waypoint = (Waypoint) e.nextElement ();
			waypoint.setNumber (index);
		}		
	}
	
	public static WaypointManager getInstance ()
	{
		if (instance == null)
			instance = new PoiFileCache ();
		
		return instance;
	}
	
	public abstract WaypointCollection loadByName (String name, boolean query) throws IOException;	
	public abstract void cacheCollection (String name, boolean createFile, WaypointCollection collection);
	public abstract void store (WaypointCollection collection) throws IOException;
	public abstract void store (WaypointCollection collection, String mapName) throws IOException;
	
	public abstract void saveCollection (WaypointCollection collection) throws IOException;
	public abstract String getCurrentName ();
	public abstract void discardCollection (WaypointCollection collection);	
	public abstract WaypointCollection loadDefault () throws IOException;	
	public abstract boolean hasCollection (WaypointCollection collection);
}
