/*
 * Decides whether the tile at x, y and zoom lies inside the area.
 */
package milator.globalarea;

public interface ZoomFilter {
	boolean accept(int x, int y, int zoom);
}
