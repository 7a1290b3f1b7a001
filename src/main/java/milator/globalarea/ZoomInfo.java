/*
 * Per-zoom tile membership test, looked up by its zoom level.
 */
package milator.globalarea;

interface ZoomInfo {
	public int getZoom();
	public boolean contains(int x, int y);
}
