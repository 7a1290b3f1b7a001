/*
 * Callbacks NearbyMapsView uses to report one chosen route, a set of routes, or routes to
 * download.
 */
package milator.view;

import java.util.Vector;

public interface MapSelectionListener
{
	public abstract void onMapSelected(String s, String s1);

	public abstract void onMapsSelected(Vector vector);

	public abstract void onDownloadRequested(Vector vector);
}
