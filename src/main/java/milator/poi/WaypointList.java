/*
 * Holds waypoints in a Vector and reads and writes them as text lines and GPX. The text layout is
 * a count line, then, for each waypoint, a type token followed by the lines its own readFields
 * reads. While loading, category tokens are interned into ids through a map. The map is then
 * turned into a table from id to name and dropped, and unnamed categorized waypoints are given
 * their category name. getCategoryName turns each waypoint back into a token, and print writes the
 * same layout.
 */
package milator.poi;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import milator.tracker.Track2;
import milator.util.FileUtil;

public class WaypointList implements WaypointCollection
{
	/**
	 * Name-to-id map that exists only during a load: compactNames sets it and buildNameTable
	 * clears it to null.
	 */
	Hashtable nameIndex = null;
	/**
	 * Category names indexed by id; it stays null until a load yields at least one name.
	 */
	private String[] nameTable = null;
	Vector names = new Vector ();
	private Comparator comparator = new WaypointComparator (this);
	/**
	 * At -1, add and insert compute no tile.
	 */
	private int indexOffset = -1;
	private String currentName = "";
	
	/**
	 * The altitude marker token gives type 1, the plain token "0" type 0; any other token gives type 2 with its interned
	 * category id in nameRef[1].
	 */
	private void parseNameRef (String nameToken, int[] nameRef)
	{
		// Defaults to type 0; nameRef[1] keeps its previous value unless the token is a category,
		// and only type 2 reads it.
		nameRef[0] = 0;
		
		if (nameToken.equals ("^%$_alt"))
		{
			nameRef[0] = 1;
		}
		else if (! nameToken.equals ("0"))
		{
			nameRef[0] = 2;
			nameRef[1] = internName (nameToken);
		}		
	}
	
	/**
	 * Type 1 builds an altitude waypoint, type 2 a categorized one with the category narrowed to
	 * short, and any other type a plain Waypoint2.
	 */
	public static Waypoint createWaypoint (float latitude, float longitude, float altitude, int type, int category)
	{
		Waypoint newObj = null;
		
		if (type == 1)
			newObj = new AltitudeWaypoint (latitude, longitude, altitude);
		else if (type == 2)
			newObj = new CategorizedWaypoint (latitude, longitude, (short) category);
		else
			newObj = new Waypoint2 (latitude, longitude);
		
		return newObj;
	}
	
	/**
	 * Returns the known id for a name, or else the map's current size as a new id. For example,
	 * with three entries a new name gets 3. With no map it returns -1.
	 */
	private short internName (String name)
	{
		short id = -1;
		
		if (nameIndex != null)
		{
			Short value = (Short) nameIndex.get (name);
		
			if (value != null)
				id = value.shortValue ();
			else
			{
				id = (short) nameIndex.size ();
				nameIndex.put (name, new Short (id));
			}
		}
		
		return id;
	}
	
	private void compactNames ()
	{
		nameIndex = CategorizedWaypoint.fillCategories (nameIndex);
	}
	
	/**
	 * Inverts nameIndex into an array by id: {Fuel=0, Food=1} becomes ["Fuel", "Food"]. Ids
	 * outside 0 to size-1 are dropped, and a slot that no name claims stays null.
	 */
	private void buildNameTable ()
	{
		if (nameIndex != null)
		{
			int size = nameIndex.size ();
			
			if (size > 0)
			{
				nameTable = new String[size];
				
				Enumeration keys = nameIndex.keys ();
			
				while (keys.hasMoreElements ())
				{
					String key = (String) keys.nextElement ();
					Short id = (Short) nameIndex.get (key);
					int index = id.intValue ();

					if (index >= 0 && index < size)
						nameTable[index] = key;
				}				
			}
			
			// From here on, internName returns -1 until the next load sets the map again.
			nameIndex.clear ();
			nameIndex = null;
		}	
		
		assignNames ();
	}
	
	/**
	 * Only categorized waypoints whose name is null or empty take their category name, and only
	 * when that name is non-empty.
	 */
	private void assignNames ()
	{
		Waypoint wpt;
		Enumeration enumeration = elements ();
		String overrideName;
		String name;
		short key;
		
		while (enumeration.hasMoreElements ())
		{
			wpt = (Waypoint) enumeration.nextElement ();

			if (wpt instanceof CategorizedWaypoint)
			{
				name = wpt.getName ();
				if (name == null || name.equals (""))
				{
					key = (short) wpt.getCategory ();
					overrideName = getCategoryName (wpt, key);
					if (overrideName != null && ! overrideName.equals (""))
						wpt.setName (overrideName);
				}
			}			
		}
	}
	
	public String getCategoryName (Waypoint wpt, short index)
	{
		// A null waypoint is treated as categorized. An id outside the table gives
		// "Uncategorized", while a table slot that no name filled returns null.
		if (wpt == null || wpt instanceof CategorizedWaypoint)
		{
			if (nameTable != null && index >= 0 && index < nameTable.length)
			{
				String n = nameTable[index];
				return n;
			}

			return "Uncategorized";
		}

		// These are the tokens parseNameRef maps back to types 1 and 0.
		if (wpt instanceof AltitudeWaypoint)
			return "^%$_alt";
		else if (wpt instanceof Waypoint2)
			return "0";
		
		return "";
	}
	
	public Enumeration elements ()
	{
		return names.elements ();
	}
	
	public Waypoint newWaypoint (float latitude, float longitude, float altitude, int kind, int category)
	{
		return createWaypoint (latitude, longitude, altitude, kind, category);
	}
	
	public Waypoint waypointAt (int index)
	{
		Waypoint wpt = null;
		
		if (index >= 0 && index < names.size ())
			wpt = (Waypoint) names.elementAt (index);
		
		return wpt;
	}
		
	/**
	 * compactNames has to run first so that internName has a map, and buildNameTable last, since
	 * it needs every id that was read.
	 */
	public void load (LineNumberReader reader) throws IOException
	{
		compactNames ();
		readEntries (reader);
		buildNameTable ();
	}
	
	public void save (OutputStream stream) throws IOException
	{
		Waypoint obj;
		Enumeration enumeration = elements ();
		
		while (enumeration.hasMoreElements ())
		{
			obj = (Waypoint) enumeration.nextElement ();

			obj.writeGpx (stream);
		}
	}
	
	public void saveWithHeader (OutputStream stream, String category, String uuid) throws IOException
	{
		Track2.writeGpxHeader (stream);
		
		if (uuid != null && ! uuid.equals (""))
			Track2.writeUuid (stream, uuid);
		
		boolean isCategorized = (category != null && ! category.equals (""));
		
		// a "]]>" inside the name is split so it cannot close the CDATA section
		if (isCategorized)
			FileUtil.writeUtf8 ("<wptcollection><name><![CDATA[" + category.replace ("]]>", "]]]]><![CDATA[>") + "]]></name>\r\n", stream);
		
		save (stream);
		
		if (isCategorized)
			FileUtil.writeUtf8 ("</wptcollection>", stream);
		
		Track2.writeGpxFooter (stream);
	}

	public void print (PrintStream stream)
	{
		Waypoint obj;
		Enumeration enumeration = elements ();
		
		// the count line is parsed but not used when reading back
		stream.println (0);
		
		String name;
		
		while (enumeration.hasMoreElements ())
		{
			obj = (Waypoint) enumeration.nextElement ();
			
			// The token written here is what parseNameRef reads back on load.
			name = getCategoryName (obj, (short) obj.getCategory ());
			
			stream.println (name);			
			obj.writeFields (stream);
		}
	}
	
	public void setCurrentName (String name)
	{
		currentName = name;
	}
	
	/**
	 * An offset other than -1 is the zoom at which the waypoint's tile is computed.
	 */
	public void add (Waypoint waypoint)
	{
		if (-1 != indexOffset)
			waypoint.computeTile (indexOffset);
		names.addElement (waypoint);
	}
	
	public void insert (Waypoint waypoint, int at)
	{
		if (-1 != indexOffset)
			waypoint.computeTile (indexOffset);
		names.insertElementAt (waypoint, at);
	}
	
	public int size ()
	{
		return names.size ();
	}
	
	public void setIndexOffset (int i)
	{
		this.indexOffset = i;
	}
	
	public void readEntries (LineNumberReader reader) throws IOException
	{
		try
		{
			String line = reader.readLine ();
			Waypoint wpt;
			
			String nameToken;
			int[] nameId = {-1, -1};
			
			// A missing or non-numeric first line fails here and is rethrown as an IOException
			// carrying the original text.
			Integer.parseInt (line);
			
			for (;;)
			{
				nameToken = reader.readLine ();
				
				// A null line ends the list normally. An EOFException from a truncated entry also
				// ends it, keeping the entries read so far, since add runs only after readFields.
				if (nameToken == null)
					break;
				
				parseNameRef (nameToken, nameId);
				// The position starts at zero and the altitude at NaN; readFields then fills in
				// the stored values.
				wpt = createWaypoint (0, 0, Float.NaN, nameId[0], nameId[1]);
				wpt.readFields (reader);
				// Goes through add so that tiles are computed whenever an offset is set.
				add (wpt);
			}
		}
		catch (EOFException eof)
		{
		}
		catch (Exception ex)
		{
			throw new IOException (ex.toString ());
		}		
	}
	
	public int getIndexOffset ()
	{
		return indexOffset;
	}
	
	public void removeAt (int index)
	{
		// An index out of range throws from Vector.removeElementAt.
		if (names != null)
			names.removeElementAt (index);
	}
	
	public void sort ()
	{
		// Collections.sort is stable, so waypoints that compare equal keep their current order.
		Collections.sort (names, comparator);
	}	
	
	public String getCurrentName ()
	{
		return currentName;
	}
	
	public void clear ()
	{
		if (names != null)
			names.removeAllElements ();
	}	
	
	public void reverse ()
	{
		if (names != null)
			Collections.reverse (names);
	}
}
