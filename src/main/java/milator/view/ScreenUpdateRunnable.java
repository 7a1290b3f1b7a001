/*
 * Runnable that hands a loaded WaypointCollection, with its position, text, flag and message, to
 * MapView.onWayPointsLoaded, so the result can be delivered as a separate unit of work.
 */
package milator.view;

import milator.poi.WaypointCollection;

class ScreenUpdateRunnable implements Runnable {

	final MapView owner;
	final int position;
	final String text;
	final WaypointCollection result;
	final boolean flag;
	final String message;

	ScreenUpdateRunnable(MapView owner, int position, String text, WaypointCollection result, boolean flag, String message) {
		this.owner = owner;
		this.position = position;
		this.text = text;
		this.result = result;
		this.flag = flag;
		this.message = message;
	}

	public void run() {
		owner.onWayPointsLoaded(position, text, result, flag, message);
	}

}
