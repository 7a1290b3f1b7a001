/*
 * Carries a route-building result from the background thread to
 * GotoWaypointController.onRouteReady on the UI thread.
 */
package milator.view;

import milator.storage.TrackRecord;

class RouteResultRunnable implements Runnable {
	final GotoWaypointController controller;
	final boolean error;
	final String message;
	final TrackRecord route;
	
	RouteResultRunnable(final GotoWaypointController controller, final boolean error, final String message, final TrackRecord route) {
		this.controller = controller;
		this.error = error;
		this.message = message;
		this.route = route;
	}
	@Override
	public void run() {
		controller.onRouteReady(error, message, route);
	}
}
