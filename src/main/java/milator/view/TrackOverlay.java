/*
 * Bridges the track manager and a MapView. When a route is selected, it fetches the current Track
 * from TrackManager.getStats and passes it, with a fixed color, to the map provider's onTouchDown.
 * When the route changes, it requests a redraw through postInvalidate. addListener and
 * removeListener pass either this object or a null tracker listener to TrackManager.recordPoint.
 */
package milator.view;

import milator.overlay.MapViewport;
import milator.tracker.Track;
import milator.tracker.TrackManager;

public class TrackOverlay 
implements milator.tracker.RouteListener, RouteListener {
  private static int trackColor = 0xff330000;
  private MapView mapView = null;

  TrackOverlay(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onRouteSelected(MapViewport viewport) {
    Track track = TrackManager.getStats();
    // When getStats returns null, the provider call is skipped.
    if(track != null) {
      mapView.getMapProvider().onTouchDown(viewport, 
          mapView.getMapViewParams(), track, trackColor, true);
    }
  }

  @Override
  public boolean onRouteHit(MapViewport viewport, int x, int y) {
    return false;
  }

  public void removeListener() {
    // The cast gives null the tracker listener type that recordPoint takes.
    TrackManager.recordPoint((milator.tracker.RouteListener)null);    
  }

  public void addListener() {
    TrackManager.recordPoint(this);    
  }

  @Override
  public void onRouteChanged() {
    mapView.postInvalidate();
  }
}
