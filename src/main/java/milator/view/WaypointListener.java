/*
 * Callbacks for waypoint toggling, removal and selection on a map view, and for viewport changes
 * reported as four integers with a validity flag.
 */
package milator.view;

public interface WaypointListener 
{
	void onWaypointToggled(MapView mapView, boolean is_on);

	void onWaypointRemoved(MapView mapView);

	void onViewportChanged(boolean has_valid_viewport, 
			int vp_tlx, int vp_tly, int vp_brx, int vp_bry);

	void onWaypointSelected(MapView mapView);
}
