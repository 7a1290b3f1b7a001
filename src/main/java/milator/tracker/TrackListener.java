/*
 * Callback for location fixes, with a first-fix flag, and for status text changes.
 */
package milator.tracker;

import android.location.Location;

public interface TrackListener
{

	public void onLocationUpdate(Location location, boolean initialFix);
	
	public void onStatusChanged(Location location, String status);
}
