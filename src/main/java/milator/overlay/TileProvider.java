/*
 * Contract for a tile bitmap source: tiles by coordinate, a region filter, a change listener,
 * availability checks, a location icon and cancel.
 */
package milator.overlay;

import android.graphics.Bitmap;

import milator.globalarea.ZoomFilter;

public interface TileProvider {
	public Bitmap getTile(int x, int y, int z, boolean upright);
	public void setZoomFilter(ZoomFilter filter);
	public void setListener(TileListener listener);
	public boolean isTileAvailable(MapViewport req);
	public boolean isReady();
	public Bitmap getLocationIcon();
	public void cancel();
}
