/*
 * Callback receiving a collection with its file path and encoding flag.
 */
package milator.poi;

public interface PoiVisitor {
	public void accept(boolean isEncoded, String fullPath,WaypointCollection coll);
	
}
