/*
 * Receives playback events: stop, a recentring position, and a labelled marker point.
 */
package milator.overlay;

import milator.geo.PointProvider;

public interface NavigationListener {
	public void onStop();
	public void onPosition(PointProvider pt);
	public void onPositionText(MercPoint pt, String text);
}
