package milator.poi;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Ordered waypoints with category names. In WaypointList an index offset other than -1 is the zoom
 * at which each waypoint's tile is computed as it is added or inserted.
 */
public interface WaypointCollection
{
	Enumeration elements ();
	void setCurrentName (String name);
	void setIndexOffset (int offset);
	int getIndexOffset ();
	Waypoint newWaypoint (float latitude, float longitude, float altitude, int kind, int category);
	
	void add (Waypoint waypoint);
	void insert (Waypoint waypoint, int at);
	Waypoint waypointAt (int index);
	
	void load (LineNumberReader reader) throws IOException;
	void save (OutputStream stream) throws IOException;
	void saveWithHeader (OutputStream stream, String category, String uuid) throws IOException;
	void print (PrintStream stream);
	int size ();
	void removeAt (int index);
	void sort ();
	void reverse ();
	
	String getCurrentName ();
	void clear ();	
	String getCategoryName (Waypoint w, short index);
}
