package milator.view;

import milator.storage.TrackRecord;

/**
 * A callback for when a route to a waypoint has been created.
 *
 */
interface RouteCallback {
	/**
	 * Called on the UI thread, and only with a non-null route.
	 */
	public void onRouteCreated(final TrackRecord route);
}
