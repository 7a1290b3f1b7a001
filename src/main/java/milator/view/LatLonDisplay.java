/*
 * Writes the viewport projection's point as formatted coordinates into the container's lat/lon
 * text view each time onRouteSelected is called. It can also attach itself to the container as an
 * overlay.
 */
package milator.view;

import android.view.View;
import android.widget.TextView;

import milator.geo.Point;
import milator.overlay.MapViewport;
import milator.storage.AppSettings;

public class LatLonDisplay implements RouteListener {

    public LatLonDisplay(MapContainerView mapContainerView){
        textView = mapContainerView.getLatLonView();
        lastStr = "";
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRouteSelected(MapViewport mapViewport) {
        Point p = mapViewport.getProjection().getPoint();
        // x is latitude and y longitude; the text reads latitude, then longitude.
        double lat = p.x;
        double lon = p.y;
        AppSettings appSettings = AppSettings.getInstance();
        // Latitude and longitude use different formatters, and both are narrowed to float first.
        String coordStr = appSettings.formatCoord((float)lat) +
                "," + appSettings.formatCoordAlt((float)lon);
        // Skips setText when the text is unchanged, so repeated calls at the same position do not
        // touch the view.
        if (!lastStr.equals(coordStr)) {
            textView.setText(coordStr);
            lastStr = coordStr;
        }
    }

    public void attachTo(MapContainerView mapContainerView, boolean show) {
        // Attaches only once, so repeated calls just toggle visibility and never add duplicate
        // overlays.
        if (!mapContainerView.hasMapOverlay(this)) {
            mapContainerView.attachOverlay(this);
        }
        if (show) {
            textView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setVisibility(View.GONE);
        }
        mapContainerView.invalidateOverlay(this);
    }

    @Override
    public boolean onRouteHit(MapViewport mapViewport, int x, int y) {
        return false;
    }
    private TextView textView;
    private String lastStr;
}
