/*
 * Passes each scale factor from the gesture detector on to the owning handler's ScaleListener.
 */
package milator.view;

import android.view.ScaleGestureDetector;

class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final PinchZoomTouchHandler owner;
	PinchScaleListener(final PinchZoomTouchHandler owner) {
		this.owner = owner;
	}
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The listener's return value tells the detector whether this scale step was used.
		return owner.listener.onScale(detector.getScaleFactor());
	}

}
