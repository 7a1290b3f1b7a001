/*
 * Holds the view state for one drawing pass: canvas, screen bounds, zoom, the centre point and its
 * Mercator pixel origin, and optional secondary and target points with their own origins. Each
 * setter that changes zoom or one of these points recomputes the matching origin at the current
 * zoom, so every stored origin is in the same pixel space. toScreenCoords relies on this to place
 * the origin at the middle of the bounds.
 */
package milator.overlay;

import android.graphics.Canvas;

import milator.geo.Point;
import milator.geo.PointProvider;
import milator.util.MercatorProjection;

/* this structure contains the mercator projection information of the center
 * of the screen along with the pixels
 */

public class MapViewport {

    public Canvas canvas;
    public int left, top, right, bottom, zoom;
    public PointProvider secondary, target;
    /**
     * Metres per pixel at the target at the current zoom; stays 0 until a target is set.
     */
    public double targetScale;
    public float rotation, scale;
    public MercPoint targetOrigin, secondaryOrigin;
    /**
     * Centre point in Mercator pixels at the current zoom, kept in step with projection.
     */
    private MercPoint origin;
    private PointProvider projection;

    public MapViewport(Canvas canvas, PointProvider center, int theZoom, int l, int t, int r, int b, float scale) {
        rotation = 0.0f;
        this.scale = 1.0f;
        this.canvas = canvas;
        projection = center;
        left = l;
        top = t;
        right = r;
        bottom = b;
        zoom = theZoom;
        // getX is passed as latitude and getY as longitude, here and in every projection call
        // below.
        origin = MercatorProjection.latLngToPixel(projection.getPoint().getX(), projection.getPoint().getY(), zoom);
        secondary = null;
        secondaryOrigin = null;
        target = null;
        targetOrigin = null;
        targetScale = 0.0d;
        rotation = 0.0f;
        this.scale = scale;
    }

    /**
     * Writes screen x and y into out[0] and out[1].
     */
    public static void toScreenCoords(MapViewport viewport, int mercX, int mercY, int mercZoom, int[] out) {
        // convert the point at the mercZoom level to the current zoom level
        // shift overlay tile coords by (zoomdiff) to the left.
        if (mercZoom != viewport.zoom) {
            // Each zoom level doubles pixel coordinates; e.g. from zoom 10 to 12 the shift is 2,
            // multiplying x and y by 4, while going down shifts right instead.
            int shift = viewport.zoom - mercZoom;
            boolean right = true;
            if (shift < 0) {
                shift = -shift;
                right = false;
            }
            if (right) {
                mercX <<= shift;
                mercY <<= shift;
            } else {
                mercX >>= shift;
                mercY >>= shift;
            }
        }
        // compute in the merc pixel coords of the ul corner of the desired
        // tile
        MercPoint origin = viewport.getOrigin();
        int ox = (viewport.left + viewport.right) / 2;
        int oy = (viewport.top + viewport.bottom) / 2;
        // Relative to the origin and moved to the centre of the bounds; e.g. mercX 5000, origin
        // 4800, bounds 0..480 gives 440.
        mercX = mercX - origin.mercX;
        mercX += ox;

        mercY = mercY - origin.mercY;
        mercY += oy;
        out[0] = mercX;
        out[1] = mercY;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    public void setZoom(int z) {
        // Nothing is recomputed when the zoom is unchanged.
        if (zoom != z) {
            zoom = z;
            origin = MercatorProjection.latLngToPixel(projection.getPoint().getX(), projection.getPoint().getY(), zoom);
            if (secondary != null) {
                secondaryOrigin = MercatorProjection.latLngToPixel(secondary.getPoint().getX(), secondary.getPoint().getY(), zoom);
            } else {
                secondaryOrigin = null;
            }
            if (target != null) {
                Point pt = target.getPoint();
                double latDeg = pt.getX();
                double lonDeg = pt.getY();
                targetOrigin = MercatorProjection.latLngToPixel(latDeg, lonDeg, zoom);
                targetScale = MercatorProjection.metersPerPixel(latDeg, lonDeg, zoom);
            } else {
                targetOrigin = null;
            }
        }
    }

    /**
     * Origins do not depend on the bounds, because the centre is derived from the bounds each time
     * it is used.
     */
    public void setBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public void setCanvas(Canvas canv) {
        canvas = canv;
    }

    public void setProjection(PointProvider center) {
        projection = center;
        origin = MercatorProjection.latLngToPixel(projection.getPoint().getX(), projection.getPoint().getY(), zoom);
    }

    /**
     * ptx is taken as pixels at zoom z; converting it to a lat/lng and back re-expresses it at the
     * viewport's own zoom when the two differ.
     */
    public void setOrigin(MercPoint ptx, int z) {
        origin = ptx;
        projection = MercatorProjection.pixelToLatLng(origin, z);
        if (z != zoom) {
            origin = MercatorProjection.latLngToPixel(projection.getPoint().getX(), projection.getPoint().getY(), zoom);
        }
    }

    public PointProvider getProjection() {
        return projection;
    }

    public void setSecondary(PointProvider pt) {
        secondary = pt;
        if (secondary != null) {
            secondaryOrigin = MercatorProjection.latLngToPixel(secondary.getPoint().getX(), secondary.getPoint().getY(), zoom);
        } else {
            secondaryOrigin = null;
        }
    }

    public int getZoom() {
        return zoom;
    }

    public void setTarget(PointProvider pt) {
        target = pt;
        if (target != null) {
            Point p = target.getPoint();
            double latDeg = p.getX();
            double lonDeg = p.getY();
            targetOrigin = MercatorProjection.latLngToPixel(latDeg, lonDeg, zoom);
            targetScale = MercatorProjection.metersPerPixel(latDeg, lonDeg, zoom);
        } else {
            targetOrigin = null;
        }
    }

    public MercPoint getOrigin() {
        return origin;
    }

    public MercPoint getSecondaryOrigin() {
        return secondaryOrigin;
    }
}
