/*
 * Turns multi-touch events into pinch-zoom scale factors using ScaleGestureDetector, and reports
 * whether each event was used for zooming.
 */
package milator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
class PinchZoomTouchHandler extends ScaleGestureHandler {
	private ScaleGestureDetector scaleDetector;
	/**
	 * Field initializers run before the constructor body, so this listener exists when the
	 * detector is created.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new PinchScaleListener(this);
	ScaleListener listener;
	public PinchZoomTouchHandler(Context context, final ScaleListener listener) {
		this.listener = listener;
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean consumed = false;
		// Single-pointer events never reach the detector and return false, leaving them for other
		// touch handling.
		if(event.getPointerCount() > 1) {
			//We have more than one touch point. Zooming.
			scaleDetector.onTouchEvent(event);
			if(scaleDetector.isInProgress()) {
				// An event is consumed only while a scale gesture is in progress.
				consumed = true;
			} 
		} 			
		return consumed;
	}
}
