/*
 * Waypoint carrying a short category code, reported through getCategory along with symbol 2.
 * fillCategories supplies the table from names to those codes. Reading and writing are inherited
 * from Waypoint2, so a stored record holds only coordinates and name.
 */
package milator.poi;

import java.util.Hashtable;

public class CategorizedWaypoint extends Waypoint2 {
	private short category;
	public CategorizedWaypoint(float lat,float lon,short cat) {
		super(lat,lon);
		category = cat;
	}
	
	/**
	 * Reuses the given table or creates one, clears it, and maps seven lift and trail names to
	 * codes 0 through 6, so earlier entries never survive.
	 */
	public static Hashtable fillCategories(Hashtable rv) {
		if (rv == null)
			rv = new Hashtable ();
		rv.clear();
		rv.put ("Lifts",new Short((short) 0));
		rv.put ("Green Trails",new Short((short) 1));
		rv.put ("Blue Trails",new Short((short) 2));
		rv.put ("Black Trails",new Short((short) 3));
		rv.put ("Red Trails",new Short((short) 4));
		rv.put ("Double Blue Trails",new Short((short) 5));
		rv.put ("Double Black Trails",new Short((short) 6));
		return rv;
	}
	@Override
	public int getSymbol() {
		return 2;
	}
	@Override
	public int getCategory() {
		return (int) category;
	}
	@Override
	public String toString() {
		return super.toString() + ":" + "categrory=" + (int) category;
	}
}
