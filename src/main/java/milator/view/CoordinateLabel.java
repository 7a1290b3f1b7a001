/*
 * Keeps a text label in step with the selected route: onRefresh hides it, disables it, clears its
 * viewport target and re-adds it as an overlay, and route selections update the text only while it
 * is enabled.
 */
package milator.view;

import android.view.View;
import android.widget.TextView;
import milator.overlay.DistanceLabeler;
import milator.overlay.MapViewport;

/*
 * Shows the distance label on the map while enabled.
 */
public class CoordinateLabel implements RouteListener
{
	private MapContainerView mapView;
	private DistanceLabeler formatter;
	private String lastText;
	private boolean enabled;
	private TextView label;

	
	@Override
	public boolean onRouteHit(MapViewport pp, int x, int y)
	{
		return false;	
	}
	
	@Override
	public void onRefresh()
	{
		label.setVisibility(View.GONE);
		this.enabled = false;
		this.lastText = "";
		MapViewport drawContext = mapView.mapView.getMapDrawContext();
		drawContext.setTarget(null);
		mapView.addMapOverlay(this);
		mapView.invalidateOverlay(this);
	}
	
	@Override
	public void onRouteSelected(MapViewport pp)
	{
		if(enabled)
		{
			String text = this.formatter.formatDistance(pp); 
			// Skips setText when the formatted distance equals the text already shown.
			if(!this.lastText.equals(text))
			{
				label.setText(text);
				this.lastText = text;
			}
		}
	}
	
}
