/*
 * Draws station readings as icons on a map viewport and opens a station's details when its icon is
 * touched. Readings come from setItems as a Vector and are cleared by onRefresh; with no items,
 * both drawing and hit testing do nothing. Each reading's getCount and getKind values serve as x
 * and y map coordinates at zoom 18. They are shifted by the zoom difference and placed relative to
 * the viewport origin, which sits at the screen centre. onRouteSelected draws every reading that
 * lands on screen, and onRouteHit picks the nearest icon whose box holds the touch.
 */
package milator.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Enumeration;
import java.util.Vector;

import milator.overlay.MapDrawing;
import milator.overlay.MapViewport;
import milator.overlay.MercPoint;
import milator.tide.StationReading;
import milator.util.GeoMath;

public class MarkerOverlay implements RouteListener {
  private ActivityWithBuiltInDialogs activity;
  
  /**
   * Holds StationReading elements; null means there is nothing to draw or hit.
   */
  protected Vector items;

  /**
   * One paint is shared by all icons, with bitmap filtering on so scaled icons are smoothed.
   */
  private Paint paint;

  public MarkerOverlay(ActivityWithBuiltInDialogs activity) {
    this.activity = activity;
    items = null;
    paint = new Paint();
    paint.setFilterBitmap(true);
  }

  /**
   * Maps the reading's type code 0, 1 or 2 to cached icon 1, 2 or 3. Any other code falls back to
   * icon 1, the same as code 0.
   */
  private Bitmap loadIcon(StationReading stationReading) {
    Bitmap icon = null;

    switch (stationReading.getTypeCode()) {
    case 0:
      icon = LocationIconCache.getLocationIcon(activity, 1);
      break;

    case 1:
      icon = LocationIconCache.getLocationIcon(activity, 2);
      break;

    case 2:
      icon = LocationIconCache.getLocationIcon(activity, 3);
      break;

    default:
      icon = LocationIconCache.getLocationIcon(activity, 1);
      break;
    }

    return icon;
  }

  /**
   * Displays details of the station
   */
  private void showDetails(StationReading selectedReading) {
    new TideStationLauncher(activity, selectedReading).launchSelectedStation();
  }

  /**
   * Clears the displayed items
   */
  @Override
  public void onRefresh() {
    // Only drops the reference, so drawing and hit testing return at once until setItems is called
    // again.
    items = null;
  }
  
  /**
   * Stores the Vector by reference, and its elements must be StationReading. Otherwise the cast in
   * onRouteHit throws, and drawing in onRouteSelected stops silently.
   */
  public void setItems(Vector newItems) {
    items = newItems;
  }

  @Override
  public void onRouteSelected(MapViewport mapViewport) {
    if (items == null) return;
    
    // Any exception thrown while drawing ends the loop silently; icons already drawn stay on the
    // canvas.
    try {
      Canvas canvas = mapViewport.getCanvas();
      MercPoint actPt = mapViewport.getOrigin();
      final int actX = actPt.mercX;
      final int actY = actPt.mercY;

      final int scrLeft = mapViewport.left;
      final int scrTop = mapViewport.top;
      final int scrRight = mapViewport.right;
      final int scrBottom = mapViewport.bottom;
      // The viewport centre is where the origin point lands. For example, left 0 and right 480
      // give midX 240.
      final int midX = (scrLeft + scrRight) / 2;
      final int midY = (scrTop + scrBottom) / 2;

      Bitmap bitmap = null;

      // Readings are stored at zoom 18, and each zoom level doubles or halves coordinates, so the
      // difference becomes a shift count. Example: zoom 16 gives deltaZoom -2, so zoomIn is false
      // and dz is 2, dividing coordinates by 4 with a right shift.
      final int deltaZoom = mapViewport.getZoom() - 18;
      boolean zoomIn = true;

      int dz = deltaZoom;
      if (dz < 0) {
        zoomIn = false;
        dz = -dz;
      }
      for (Enumeration en = items.elements(); en.hasMoreElements();) {
        StationReading reading = (StationReading) en.nextElement();

        final int mx = reading.getCount();
        // Example at zoom 16: mx 1000 becomes 1000 >> 2 = 250. With actX 200 and midX 240, sx is
        // 250 - 200 + 240 = 290.
        final int sxIn = zoomIn ? (mx << dz) : (mx >> dz);
        final int sx = sxIn - actX + midX;

        // Readings off screen horizontally are skipped before y is computed. The left edge is
        // inclusive and the right edge exclusive.
        if (sx < scrLeft || sx >= scrRight) {
          continue; //go on to next waypoint                      
        }
        final int my = reading.getKind();
        final int syIn = zoomIn ? (my << dz) : (my >> dz);
        final int sy = syIn - actY + midY;

        if (sy < scrTop || sy >= scrBottom) {
          continue; //go on to next waypoint                      
        }
        //always reload the bitmap for now
        bitmap = loadIcon(reading);
        // The icon is looked up again for every drawn reading, so a type change shows on the next
        // draw.
        MapDrawing.drawBitmapCentered(canvas, paint, bitmap, sx, sy);
      }
    }
    catch (Exception ignore) {
    }
  }

  @Override
  public boolean onRouteHit(MapViewport mapViewport, int x, int y) {
    if (items == null) return false;
    
    //detect if a waypoint icon was hit, where x,y is
    //the touched point
    MercPoint actPt = mapViewport.getOrigin();

    final int actX = actPt.mercX;
    final int actY = actPt.mercY;

    final int scrLeft = mapViewport.left;
    final int scrTop = mapViewport.top;
    final int scrRight = mapViewport.right;
    final int scrBottom = mapViewport.bottom;
    final int midX = (scrLeft + scrRight) / 2;
    final int midY = (scrTop + scrBottom) / 2;

    // Uses the same zoom projection as drawing, so touches are tested against the icons where they
    // were drawn.
    final int deltaZoom = mapViewport.getZoom() - 18;
    boolean zoomIn = true;

    int dz = deltaZoom;
    if (dz < 0) {
      zoomIn = false;
      dz = -dz;
    }

    StationReading touchedReading = null;
    // Starts above any distance a hit can have. For example, a 480 by 800 viewport gives 1290, far
    // more than a touch inside a 40 pixel icon box, so the first hit becomes the candidate.
    int minDist = Math.abs(scrRight - scrLeft) + Math.abs(scrBottom - scrTop) + 10;
    // Counts hits. Searching stops at the fourth, so with many overlapping icons the nearest of
    // the first four found wins.
    int nearEnough = 0;

    for (Enumeration en = items.elements(); en.hasMoreElements();) {

      StationReading reading = (StationReading) en.nextElement();

      final int mx = reading.getCount();

      final int sxIn = zoomIn ? (mx << dz) : (mx >> dz);

      final int sx = sxIn - actX + midX;
      if (sx < scrLeft || sx >= scrRight) {
        continue; //go on to next waypoint                      
      }

      final int my = reading.getKind();
      final int syIn = zoomIn ? (my << dz) : (my >> dz);

      final int sy = syIn - actY + midY;
      if (sy < scrTop || sy >= scrBottom) {
        continue; //go on to next waypoint                      
      }

      //fixed icon bounding box, centered horizontally above the point
      int bmWidth = 40;
      // With checkX 20 and checkY -40, the box passed to rectContains starts at (sx - 20, sy - 40)
      // and is 40 by 40.
      int bmHeight = 40;
      int checkX = 20;
      int checkY = -bmHeight;
      //x, y is the screen point of touch. Check if icon bounding box contains the point hit.

      final boolean rectCheck = GeoMath.rectContains(sx - checkX, sy + checkY, bmWidth, bmHeight, x, y);

      //detect the hit point and record it, if its the closest to point
      if (rectCheck) {
        // Manhattan distance from the touch to the icon's anchor point ranks overlapping hits. A
        // tie keeps the earlier reading because the comparison is strict.
        int dist = Math.abs(x - sx) + Math.abs(y - sy);
        if (dist < minDist) {
          touchedReading = reading;
          minDist = dist;
        }
        ++nearEnough;
        if (nearEnough >= 4) {
          //enough hits close by, stop searching
          break;
        }
      }
    }

    // A hit opens the station details and returns true so the touch counts as consumed; no hit
    // returns false.
    if (touchedReading != null) {
      //we have the selected item touched, display its details
      showDetails(touchedReading);

      return true;
    } else {
      return false;
    }
  }
}
