/*
 * Carries one location onto the UI thread and hands it to MapContainerView.updateMyLocation.
 */
package milator.view;

import android.location.Location;

class LocationRunnable implements Runnable {
	final MapContainerView owner;
	final Location loc;

	LocationRunnable(MapContainerView easelView, Location loc) {
		this.owner = easelView;
		this.loc = loc;
	}

	@Override
	public void run() {
		owner.updateMyLocation(loc);
	}
}
