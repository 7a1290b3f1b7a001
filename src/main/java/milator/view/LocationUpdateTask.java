/*
 * Applies the outcome of a GPS fix on the UI thread. A location centers the map on its latitude
 * and longitude and shows a found notice; a null location shows an error dialog with the given
 * message. In both cases the locating banner is hidden and the owner's tracker is cleared, so
 * startLocating can run again.
 */
package milator.view;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;

import milator.geo.Point;
import milator.messages.Messages;

class LocationUpdateTask implements Runnable {
	final MapContainerView owner;
	final Location location;
	final ActivityWithBuiltInDialogs dialogs;
	final String message;

	LocationUpdateTask(MapContainerView easelView, Location location,
			ActivityWithBuiltInDialogs dialogs, String message) {
		this.owner = easelView;
		this.location = location;
		this.dialogs = dialogs;
		this.message = message;
	}
	
	@Override
	public void run() {
		if (null != location) {
		    final double lat = location.getLatitude();
		    final double lon = location.getLongitude();
		    Point startLatLon =
		    	new Point(lat, lon);
			owner.mapView.setCurrentLocation(startLatLon);
			// Visual feedback
			owner.mapView.invalidate();
			dialogs.showNotice(
					Messages.locationFound,
					false);
		} else {
			// Error handling.
			String msg = "MyLocation Failed: " + message;
			// The owner's context must itself be an ActivityWithBuiltInDialogs, and dialog 1 shows
			// the message just set.
			ActivityWithBuiltInDialogs activityContext =
			    (ActivityWithBuiltInDialogs) owner.getContext();
			activityContext.showMessageDialog(
					"GPS Error.", msg,
					(DialogInterface.OnClickListener) null);
			activityContext.showDialog(1);
		}
		
		// Remove the locating screen.
		owner.locatingView.setVisibility(View.GONE);
		owner.locationTracker = null;
	}
}
