/*
 * Declares the operations a map tool provides, each taking the MapViewport it acts on. Converting
 * points to Mercator pixels, drawing, and reacting to touch, key and matrix input are all
 * expressed through it. It also covers hit-testing screen positions against points, waypoint
 * handles and tracks. Mode, tile filter and enabled state are passed in through setters.
 */
package milator.overlay;

import android.graphics.Matrix;

import milator.geo.PointProvider;
import milator.globalarea.ZoomFilter;
import milator.poi.WaypointCollection;
import milator.tracker.Track;
import milator.tracker.TrackPainter;
import milator.view.Resort;

public interface MapTool {
    
    public MercPoint toPoint(MapViewport viewport, PointProvider p);

    public void setMode(int newMode);

    public void setTileFilter(ZoomFilter zf);

    public void draw(MapViewport viewport);

    public void applyMatrix(MapViewport viewport, Matrix theMatrix, boolean inverse);

    public void onAttach(MapViewport viewport, Anchor anchor);

    public void moveHandle(MapViewport viewport, WaypointCollection wpc, int selectedIndex, int px, int py);

    public void moveTracker(MapViewport viewport, TrackPainter painter, int xhat, int yhat, int[] arg);

    public void onTouchDown(MapViewport viewport, Resort container, Track trk, int touchMode, boolean dFlag);

    public void onTouchUp(MapViewport viewport, Resort container, TrackPainter trackGroup, int startIndex);

    public void onTouchMove(MapViewport viewport, Resort container, TrackPainter trackGroup, int px, int py);

    public void setEnabled(MapViewport viewport, boolean enabled);

    public void transform(Navigator nc, MapViewport viewport, TrackPainter painter, Track trk, Matrix theMatrix);

    public void onKey(Navigator nc, MapViewport viewport, short key);

    public boolean contains(MapViewport viewport, int px, int py);

    /**
     * locate, snapPoint and projectPoint each turn a screen x, y into a PointProvider.
     */
    public PointProvider locate(MapViewport viewport, int x, int y);

    /**
     * The result is an int index, and mThreshold is passed in by the caller.
     */
    public int pickPoint(MapViewport viewport, Navigator nc, int x, int y, int mThreshold);

    public int pickHandle(MapViewport viewport, WaypointCollection wpc, int px, int py);

    public void dragTracker(MapViewport viewport, TrackPainter trackGroup, int xhat, int yhat, int[] arg);

    public boolean isActive(MapViewport viewport);

    public PointProvider snapPoint(MapViewport viewport, int x, int y);

    public PointProvider projectPoint(MapViewport viewport, int x, int y);
}
