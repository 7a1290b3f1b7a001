/*
 * Searches waypoints for a term, ignoring case, and hands the matches to a PoiVisitor. search
 * walks the stored map keys and searches the waypoints of each map whose extent lies near the
 * given position. It stops after ten such maps and then also searches the default collection. A
 * waypoint matches when its name contains the term or is contained in it, or when its category
 * name contains the term. Cancelling through execute stops the map scan and suppresses the visitor
 * call.
 */
package milator.poi;

import java.util.Enumeration;

import milator.geo.Point;
import milator.storage.MapStore;
import milator.util.Task;
import milator.view.Resort;

public class SearchTask implements Runnable, Task
{
	private PoiVisitor visitor;
	private float latitude;
	private float longitude;
	private String searchTerm;
	private volatile boolean cancelled;
	private WaypointManager manager;
	private WaypointCollection results;
	/**
	 * Caps the number of maps searched, not the number of matching waypoints.
	 */
	private short maxResults = 10;
	
	public SearchTask (PoiVisitor v, float lat, float lon, String targetTerm)
	{
		visitor = v;
		latitude = lat;
		longitude = lon;
		// Lowered once here so that every comparison in matches is lowercase on both sides.
		searchTerm = targetTerm.toLowerCase ();
		cancelled = false;
		manager = WaypointManager.getInstance ();
	}
	
	/**
	 * Load failures are ignored, so a map that cannot be read simply contributes no results; a
	 * loaded collection is released after it is searched.
	 */
	private void searchMap (String mapName)
	{
		System.out.println ("Searching map " + mapName);
		
		WaypointCollection other = null;
		
		try
		{
			if (isCancelled ())
				return;
			
			other = manager.loadByName (mapName);
		}
		catch (Exception ex)
		{
		}
			
		if (other != null)
		{
			searchCollection (other);
			manager.releaseCollection (other);
		}
	}

	private void searchCollection (WaypointCollection collection)
	{
		Enumeration enumeration = collection.elements ();
		Waypoint wpt;
				
		while (enumeration.hasMoreElements ())
		{
			wpt = (Waypoint) enumeration.nextElement ();
		
			if (matches (wpt, collection))
				results.add (wpt);
		}
	}
	
	private boolean matches (Waypoint wpt, WaypointCollection collection)
	{
		boolean is_match = true;
		String name = wpt.getName ().toLowerCase ();
		
		// Matches either way round: for the name "dock", the term "do" matches and so does "dock
		// north". An empty name is kept out of the second test, since every string contains it.
		if (name.indexOf (searchTerm) != -1 || (name.length () > 0 && searchTerm.indexOf (name) != -1))
			return is_match;

		if (wpt instanceof CategorizedWaypoint)
		{
			short category = (short) wpt.getCategory ();
			String categoryName = collection.getCategoryName (wpt, category);
			
			if (categoryName != null && ! categoryName.equals (""))
			{
				if (categoryName.toLowerCase ().indexOf (searchTerm) != -1)
					return is_match;
			}
		}
		
		is_match = false;
		return is_match;
	}
	
	/**
	 * Point X is taken as latitude and Y as longitude. Each limit uses the map's span on its axis:
	 * with spans of 0.5 a point counts within 0.6251 latitude and 0.7502 longitude of the centre.
	 */
	private static boolean isNear (Resort resort, float latitude, float longitude)
	{
		Point point = resort.getCenter ().getPoint ();
		float center_lat = (float) point.getX ();
		float center_long = (float) point.getY ();

		float delta_lat = Math.abs (center_lat - latitude);
		float delta_long = Math.abs (center_long - longitude);
		float dlat = (float) Math.abs (resort.getTopLeftLat () - resort.getBottomRightLat ());
		float dlong = (float) Math.abs (resort.getTopLeftLong () - resort.getBottomRightLong ());
		// margin added around the map's extent
		float expansion = 0.1251F;
		float limit = dlat + expansion;
		
		if (delta_lat <= limit
				&& delta_long <= dlong + expansion + expansion)
			return true;
		
		return false;
	}
	
	private void searchDefault ()
	{
		try
		{
			WaypointCollection other = manager.loadDefault ();
		
			if (other != null)
			{
				searchCollection (other);
				manager.releaseCollection (other);
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	private void search ()
	{
		results = WaypointManager.createCollection ();
		String mapName;
		MapStore mapStore = MapStore.getInstance ();
		Enumeration enumeration = mapStore.metadataKeys ();
		int matchCount = 0;
		
		while (enumeration.hasMoreElements ())
		{
			if (isCancelled ())
				return;
			
			mapName = (String) enumeration.nextElement ();
					
			Resort resort = mapStore.loadMapData (mapName);
			// Keys with no map data count as not near.
			boolean in = (resort != null ? isNear (resort, latitude, longitude) : false);
				
			if (in)
			{
				searchMap (mapName);
				matchCount++;
			}

			// Only maps that were actually searched count toward the cap.
			if (matchCount >= maxResults)
				break;
		}
		
		// Runs even when the cap was reached, but not after a cancel, which returns above.
		searchDefault ();
	}
	
	public void execute ()
	{
		cancelled = true;
	}
	
	public boolean isCancelled ()
	{
		return cancelled;
	}
	
	/**
	 * A failure inside search reaches the visitor as an error with the exception text and no
	 * results.
	 */
	public void runSearch ()
	{
		try
		{
			search ();
			
			if (! isCancelled ())
				visitor.accept (false, "", results);
		}
		catch (Exception ex)
		{
			if (! isCancelled ())
				visitor.accept (true, ex.toString (), null);
		}
	}
	
	public void run ()
	{
		runSearch ();
	}
}
