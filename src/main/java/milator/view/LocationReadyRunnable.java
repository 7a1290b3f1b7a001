/*
 * Moves a GPS fix result, which may be a null location with a message, onto the UI thread for
 * GotoWaypointController.onLocationReady.
 */
package milator.view;

import android.location.Location;

class LocationReadyRunnable implements Runnable {
	final GotoWaypointController controller;
	final Location location;
	final String message;
	
	LocationReadyRunnable(final GotoWaypointController controller, final Location location, final String message) {
		this.controller = controller;
		this.location = location;
		this.message = message;
	}
	@Override
	public void run() {
		controller.onLocationReady(location, message);
	}
}
