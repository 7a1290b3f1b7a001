/*
 * Draws distance rings around a target point on the map canvas, labels them with distances, and
 * builds the distance-and-bearing text from the screen centre to the target. formatDistance
 * projects the target into screen pixels, measures the haversine distance, and passes both to
 * drawDistanceLine. drawDistanceLine picks the first ring radius and the label axis, then calls
 * drawLabels outward and, when the target is off screen, inward. The paints, settings and ring
 * step are fields shared by all three methods.
 */
package milator.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

import milator.geo.Point;
import milator.storage.AppSettings;
import milator.util.AngleMath;
import milator.util.GeoMath;

public class DistanceLabeler {

    private static int labelColor = 0xff461b7e;
    private Paint linePaint, textPaint, outlinePaint;
    private AppSettings settings;
    /**
     * Ring spacing in screen pixels; it is also the first ring's radius when the target is on
     * screen.
     */
    private int step;

    /**
     * Draws up to count circles centred on (ox, oy), starting at radius current and changing it by
     * thestep each time. Each circle gets a label on both ends of its vertical or horizontal
     * diameter, but only where that point falls inside the viewport.
     */
    private void drawLabels(MapViewport viewport, Canvas canvas, int current, int thestep, int count, int ox, int oy, boolean vertical, float nextNM, float NMstep, boolean backward) {
        // Going inward is done by negating both the pixel step and the distance step, so one loop
        // serves both directions.
        if (backward) {
            thestep = -thestep;
            NMstep = -NMstep;
        }
        float nm = nextNM;
        for (int i = 0; i < count; i++) {
            // A shrinking radius ends the rings early: from 60 with step 50 the radii are 60, 10,
            // then -40 stops the loop.
            if (current <= 0) {
                break;
            }
            // Reset for each ring, so the label text is built at most once per ring and shared by
            // both of its ends.
            String line = null;
            canvas.drawCircle(ox, oy, current, linePaint);
            int nx;
            int ny;
            if (vertical) {
                nx = ox;
                ny = oy + current;
            } else {
                nx = ox + current;
                ny = oy;
            }
            // check if within the screen
            int left = viewport.left;
            int top = viewport.top;
            int right = viewport.right;
            int bottom = viewport.bottom;
            int width = Math.abs(right - left);
            int height = Math.abs(bottom - top);
            if (GeoMath.rectContains(left, top, width, height, nx, ny)) {
                if (line == null) {
                    line = settings.formatSpeed(nm) + " " + settings.getDistanceUnitName();
                }
                MapDrawing.drawLabel(canvas, line, nx, ny, textPaint, outlinePaint);
            }

            // The same ring's opposite end, mirrored through the centre.
            if (vertical) {
                nx = ox;
                ny = oy - current;
            } else {
                nx = ox - current;
                ny = oy;
            }
            if (GeoMath.rectContains(left, top, width, height, nx, ny)) {
                if (line == null) {
                    line = settings.formatSpeed(nm) + " " + settings.getDistanceUnitName();
                }
                MapDrawing.drawLabel(canvas, line, nx, ny, textPaint, outlinePaint);
            }
            current = current + thestep;
            nm = nm + NMstep;
        }
    }

    /**
     * Calculate the distance and bearing between the location at the screen centre
     * and the target, and draw the distance line to the target.
     * @param viewport
     * @return the distance and bearing text
     */
    public String formatDistance(MapViewport viewport) {
        Canvas canvas = viewport.canvas;
        int left = viewport.left;
        int top = viewport.top;
        int right = viewport.right;
        int bottom = viewport.bottom;
        // Screen centre of the viewport bounds, which is where the viewport origin is drawn.
        int canvasSzX = (left + right) / 2;
        int canvasSzY = (top + bottom) / 2;

        MercPoint start = viewport.targetOrigin;
        MercPoint origin = viewport.getOrigin();
        // Target pixel offset from the origin, moved to the screen centre; e.g. target mercX 1100,
        // origin 1000, bounds 0..480 gives x = 100 + 240 = 340.
        int endPtScreenX = (start.mercX - origin.mercX) + canvasSzX;
        int endPtScreenY = (start.mercY - origin.mercY) + canvasSzY;
        Point startPoint = viewport.getProjection().getPoint();
        Point endPoint = viewport.target.getPoint();
        // The coordinates are narrowed to float before the distance is computed.
        double distance = GeoMath.haversineDistance(((float) startPoint.getX()), ((float) startPoint.getY()), ((float) endPoint.getX()), ((float) endPoint.getY()));

        String line = settings.formatSpeed(distance) + " " + settings.getDistanceUnitName();
        drawDistanceLine(viewport, canvas, endPtScreenX, endPtScreenY, canvasSzX, canvasSzY, (float) distance);
        // bearing from the screen centre to the target, reversed when the setting is on
        double bearing;
        // Screen y is negated so that up on screen counts as positive; the setting swaps start and
        // end, giving the reverse bearing.
        if (!settings.isBcFlag()) {
            bearing = AngleMath.bearing(-(canvasSzY), canvasSzX, -(endPtScreenY), (endPtScreenX));
        } else {
            bearing = AngleMath.bearing(-(endPtScreenY), endPtScreenX, -(canvasSzY), (canvasSzX));
        }
        line += " Bearing:" + settings.formatDegrees(bearing);
        // Result looks like "Dist:<distance> <unit> Bearing:<degrees>".
        return "Dist:" + line;
    }

    public void drawDistanceLine(MapViewport viewport, Canvas canvas, int ex, int ey, int sx, int sy, float arg) {
        // If the target point is on screen, draw rings around it starting at one step.
        // Otherwise start the rings at the distance from the screen centre and
        // draw them both outward and inward.

        int left = viewport.left;
        int top = viewport.top;
        int right = viewport.right;
        int bottom = viewport.bottom;
        boolean vertical;
        int irad;
        float nextNM;
        int width = Math.abs(right - left);
        int height = Math.abs(bottom - top);
        // The target's screen position decides between the two ring layouts.
        boolean onScreen = GeoMath.rectContains(left, top, width, height, ex, ey);
        if (onScreen) {
            vertical = true;
            irad = step;
            nextNM = (float) (irad * viewport.targetScale);
        } else {
            int cx = (left + right) / 2;
            int cy = (top + bottom) / 2;
            int diffX = Math.abs(ex - cx);
            int diffY = Math.abs(ey - cy);
            // Labels go on the vertical diameter when the target is at least as far off vertically
            // as horizontally.
            vertical = diffX <= diffY;
            // Pixel distance from the target to the screen centre, so the first ring passes
            // through the centre.
            irad = (int) Math.sqrt((diffX * diffX + diffY * diffY));
            // The first ring's label is then the measured distance itself.
            nextNM = arg;
        }
        // Distance per ring step, derived from the pixel step and targetScale; e.g. step 50 and
        // targetScale 2 give 100 per ring.
        float NMstep = (float) (this.step * viewport.targetScale);
        int current = irad;
        // Off screen with irad 300, step 50 and arg 600, the outward radii are 300, 350 and 400,
        // labelled 600, 700 and 800.
        drawLabels(viewport, canvas, current, this.step, 3, ex, ey, vertical, nextNM, NMstep, false);
        if (!onScreen) {
            // The inward pass starts at the same radius, so its first ring repeats the outward
            // one; the next ring is radius 250, labelled 500.
            drawLabels(viewport, canvas, current, this.step, 2, ex, ey, vertical, nextNM, NMstep, true);
        }
        MapDrawing.drawLabel(canvas, "*", ex, ey, textPaint, outlinePaint);
        // Marks the target and joins it to the screen-centre point passed in as sx, sy.
        canvas.drawLine(ex, ey, sx, sy, linePaint);
    }
}
