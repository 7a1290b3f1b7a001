/*
 * Orders waypoints for WaypointList.sort by ascending category and, within one category, by name
 * ignoring case.
 */
package milator.poi;

import java.util.Comparator;

class WaypointComparator implements Comparator
{
	final WaypointList list;
	
	WaypointComparator (WaypointList l)
	{
		list = l;
	}

	public int compare (Object o1, Object o2)
	{
		Waypoint wpt1 = (Waypoint) o1;
		Waypoint wpt2 = (Waypoint) o2;
		
		int c1 = wpt1.getCategory ();
		int c2 = wpt2.getCategory ();
		
		// Example: category 1 "Pier" sorts before category 2 "Anchor", and within one category
		// "anchor" sorts before "Pier".
		if (c1 == c2)
		{
			String n1 = wpt1.getName ();
			String n2 = wpt2.getName ();
			
			return n1.compareToIgnoreCase (n2);
		}
		else
		{
			return (c1 < c2 ? -1 : 1);	
		}			
	}
}
