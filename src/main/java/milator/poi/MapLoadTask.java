/*
 * Runs one waypoint-collection operation, chosen by a type code, on a worker thread through run,
 * and reports the result to a LoadListener. The caller builds the task with the listener and the
 * code. It then sets the inputs that operation reads, such as coordinates, name, index, collection
 * or search area, and starts it. dispatch picks the private method for the code, and finish calls
 * the listener unless the task was cancelled. The operations share the collection, failed and
 * errorText fields. A step that fails sets failed and keeps its exception text, later steps check
 * failed, and the listener receives all three.
 */
package milator.poi;

import java.util.Enumeration;

import milator.storage.MapStore;
import milator.util.Task;
import milator.view.Resort;

public class MapLoadTask implements Runnable, Task
{
	private LoadListener listener;
	private int taskType;
	/**
	 * Written by execute from another thread and polled between steps, hence volatile; once it is
	 * set, finish makes no listener call.
	 */
	private volatile boolean cancelled;
	private boolean failed;
	private String errorText;
	private WaypointCollection collection;
	private String collectionName;
	private double latitude;
	private double longitude;
	private float altitude;
	private int kind;
	private String waypointName;
	/**
	 * Zoom at which waypoint tiles are computed through applyIndex; it stays 13 unless setNumber
	 * changes it.
	 */
	private int number;
	private String mapKey;
	/**
	 * Position used by update and remove; it is -1 until setIndex, and an out-of-range value
	 * leaves the collection unchanged.
	 */
	private int index;
	
	public MapLoadTask (LoadListener l, int type)
	{
		listener = l;
		taskType = type;
		cancelled = false;
		failed = false;
		errorText = "";
		collection = null;
		collectionName = null;
		latitude = -1;
		longitude = -1;
		altitude = Float.NaN;
		kind = -1;
		waypointName = "";
		mapKey = "";
		number = 13;
		index = -1;
	}
	
	/**
	 * Returns defMapName when that map contains the point, or else the first other stored map key
	 * whose map contains it. It returns null when no map contains the point or when the task is
	 * cancelled during the scan. Each candidate's map data is loaded in turn.
	 */
	private String findMap (String defMapName, double latitude, double longitude)
	{
		MapStore mapStore = MapStore.getInstance ();
		Resort map = mapStore.loadMapData (defMapName);
		boolean within = map.containsPoint (latitude, longitude);
		String name;
		
		if (! within)
		{
			Enumeration enumeration = mapStore.metadataKeys ();

			while (enumeration.hasMoreElements ())
			{
				if (isCancelled ())
					return null;
				
				name = (String) enumeration.nextElement ();
				
				// The default map was already tested above, so it is not loaded again.
				if (defMapName == null || ! name.equals (defMapName))
				{
					map = mapStore.loadMapData (name);
					within = map.containsPoint (latitude, longitude);
					if (within)
					{
						defMapName = name;
						break;
					}
				}
			}
			
			if (! within)
				defMapName = null;
		}

		return defMapName;
	}
	
	private void applyIndex (WaypointCollection collection)
	{
		WaypointManager.applyIndex (collection, number);
	}
	
	/**
	 * Loads from the path when a name is set and it differs from the manager's current name;
	 * otherwise it loads the default collection, and then applies the zoom and the name.
	 * Exceptions are recorded in failed and errorText rather than thrown.
	 */
	private void loadCollection ()
	{
		try
		{
			WaypointManager mgr = WaypointManager.getInstance ();
			String name = mgr.getCurrentName ();

			if (collectionName != null && ! collectionName.equals (name))
				collection = mgr.loadFromPath (collectionName, false);
			else
				collection = mgr.loadDefault ();
			
			if (collection != null)
			{
				applyIndex (collection);
				collection.setCurrentName (collectionName);
			}
		}
		catch (Exception ex)
		{
			failed = true;
			errorText = ex.toString ();
		}				
	}
	
	/**
	 * Writes the collection back: to the default store when no collection name is set, otherwise
	 * as a text file at that name.
	 */
	public void storeResult ()
	{
		try
		{
			WaypointManager mgr = WaypointManager.getInstance ();
			
			if (collectionName == null)
				mgr.saveDefault (collection);
			else
				mgr.writeTextFile (collection, collectionName);			
		}
		catch (Exception ex)
		{
			failed = true;
			errorText = ex.toString ();
		}			
	}
	
	/**
	 * Finds a map containing the search-area point, trying mapKey first, and loads that map's
	 * waypoints, indexed and sorted by category then name. If no map contains the point, the task
	 * fails with a message asking the user to scroll.
	 */
	private void loadMapAtLocation ()
	{
		try
		{
			String name = findMap (mapKey, latitude, longitude);
			
			// A cancel during the scan makes findMap return null, so this check has to come before
			// the null test; otherwise a cancelled task would record a failure.
			if (isCancelled ())
				return;
			
			if (name == null)
			{
				failed = true;
				errorText = "Please scroll to an area for which you have a map";
			}
			else
			{
				WaypointManager mgr = WaypointManager.getInstance ();
				collection = mgr.loadByName (name);
				if (collection != null)
				{
					applyIndex (collection);
					collection.setCurrentName (name);
					collection.sort ();
				}
			}
		}
		catch (Exception ex)
		{
			failed = true;
			errorText = ex.toString ();
		}	
	}
	
	/**
	 * Loads the target collection, appends a waypoint built from the setWaypoint values with the
	 * coordinates narrowed to float and category -1, and saves the collection.
	 */
	private void addWaypoint ()
	{
		try
		{
			loadCollection ();
			
			if (isCancelled ())
				return;
			
			// After a failed load, collection may be null, so the add is skipped and the error
			// already recorded is what gets reported.
			if (failed)
				return;
			
			if (isCancelled ())
				return;
			
			Waypoint waypoint = collection.newWaypoint ((float) latitude, (float) longitude, altitude, kind, -1);
			
			waypoint.setName (waypointName);
			collection.add (waypoint);
			storeResult ();
		}
		catch (Exception ex)
		{
			failed = true;
			errorText += ex.toString ();
		}			
	}
	
	/**
	 * Renames the waypoint at index in the collection given by setCollection and stores it. It
	 * loads nothing itself, so with no collection set the resulting exception is recorded as a
	 * failure.
	 */
	private void updateWaypoint ()
	{
		Waypoint w = null;

		try
		{
			if (index >= 0 && index < collection.size ())
				w = collection.waypointAt (index);

			if (w != null)
			{
				w.setName (waypointName);

				if (! isCancelled ())
					storeResult ();
			}
		}
		catch (Exception ex)
		{
			failed = true;
			errorText += ex.toString ();
		}	
	}
	
	/**
	 * Stores the collection even when the index is out of range; in that case the collection is
	 * written unchanged.
	 */
	private void removeWaypoint ()
	{
		try
		{
			if (index >= 0 && index < collection.size ())
				collection.removeAt (index);

			if (! isCancelled ())
				storeResult ();
		}
		catch (Exception ex)
		{
			failed = true;
			errorText += ex.toString ();
		}	
	}	
	
	/**
	 * Loads the collection named by collectionName, or the default one, and hands it to the
	 * manager's saveCollection.
	 */
	private void deleteCollection ()
	{
		try
		{
			loadCollection ();
			
			if (isCancelled ())
				return;
			
			if (failed)
				return;
			
			if (isCancelled ())
				return;
			
			WaypointManager mgr = WaypointManager.getInstance ();
			mgr.saveCollection (collection);
		}
		catch (Exception ex)
		{
			failed = true;
			errorText += ex.toString ();
		}			
	}
	
	/**
	 * Cancels the task: the running operation stops at its next cancellation check, and the
	 * listener is not called.
	 */
	public void execute ()
	{
		cancelled = true;
	}
	
	public void setWaypoint (double lat, double lon, float alt, int kind, String name)
	{
		latitude = lat;
		longitude = lon;
		altitude = alt;
		this.kind = kind;
		waypointName = name;
	}
	
	public void setNumber (int i)
	{
		number = i;
	}
	
	public void setIndex (int index, String name)
	{
		this.index = index;
		waypointName = name;
	}
	
	public void setCollectionName (String name)
	{
		collectionName = name;
	}
	
	/**
	 * The floats are widened into the same double fields that setWaypoint writes, so whichever of
	 * the two is called last wins.
	 */
	public void setSearchArea (String key, float latitude, float longitude)
	{
		mapKey = key;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public void setCollection (WaypointCollection collection)
	{
		this.collection = collection;
	}
	
	public boolean isCancelled ()
	{
		return cancelled;
	}
	
	/**
	 * Code 0 loads, 1 stores, 2 adds, 3 loads the map at a location, 4 updates, 5 removes and 6
	 * loads and passes to saveCollection. Any other code does nothing, and the listener still gets
	 * a non-failed report.
	 */
	public void dispatch ()
	{
		if (taskType == 0)
			loadCollection ();
		else if (taskType == 1)
			storeResult ();
		else if (taskType == 2)
			addWaypoint ();
		else if (taskType == 3)
			loadMapAtLocation ();
		else if (taskType == 4)
			updateWaypoint ();
		else if (taskType == 5)
			removeWaypoint ();
		else if (taskType == 6)
			deleteCollection ();
	}
	
	/**
	 * An exception escaping dispatch is appended to errorText and reported as a failure, but only
	 * if the task was not cancelled.
	 */
	public void finish ()
	{
		try
		{
			dispatch ();
			
			if (! isCancelled ())
				listener.onLoaded (taskType, collectionName, collection, failed, errorText);
		}
		catch (Exception ex)
		{
			if (! isCancelled ())
			{
				failed = true;
				errorText += ex.toString ();
				
				listener.onLoaded (taskType, collectionName, collection, failed, errorText);
			}
		}
	}
	
	public void run ()
	{
		finish ();
	}
}
