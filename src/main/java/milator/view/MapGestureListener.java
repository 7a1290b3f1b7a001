/*
 * Turns gestures into MapView actions: double taps and pinches zoom, scrolls pass their distances
 * to handleMapTap, and confirmed single taps go to handleTouch.
 */
package milator.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MapGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleListener {

	final MapView owner;

	MapGestureListener(MapView owner) {
		super();
		this.owner = owner;
	}

	public boolean onDoubleTap(MotionEvent motionevent) {
		owner.zoomIn();
		return true;
	}

	/**
	 * Returning true from onDown lets GestureDetector go on to report scrolls, flings and taps for
	 * the same touch.
	 */
	public boolean onDown(MotionEvent motionevent) {
		return true;
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
		return true;
	}

	public void onLongPress(MotionEvent motionevent) {
	}

	/**
	 * A pinch factor at or below 0.8 zooms out and one at or above 1.2 zooms in; e.g. 0.75 zooms
	 * out, while 1.0 changes nothing and returns false.
	 */
	public boolean onScale(float f) {
		boolean handled = true;
		if(f <= 0.8F) {
			owner.zoomOut();
		} else if(f >= 1.2F) {
			owner.zoomIn();
		} else {
			handled = false;
		}
		return handled;
	}

	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
	{
		return owner.handleMapTap(f, f1, false);
	}

	public void onShowPress(MotionEvent motionevent) {
	}

	public boolean onSingleTapConfirmed(MotionEvent motionevent)
	{
		return owner.handleTouch(motionevent);
	}

}
