/*
 * Callbacks for route hits at pixel positions, refreshes, and route selection.
 */
package milator.view;

import milator.overlay.MapViewport;

public interface RouteListener
{
   boolean onRouteHit(MapViewport route, int mouseX, int mouseY);
   void onRefresh();
   void onRouteSelected(MapViewport route);
}
