/*
 * Callback raised by LocationTracker after its route track accepts a location.
 */
package milator.tracker;

public interface RouteListener
{
	void onRouteChanged();
}
