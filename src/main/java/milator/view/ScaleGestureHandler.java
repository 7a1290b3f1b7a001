/*
 * Factory and base for pinch-zoom handling, which passes zoom factors on to a ScaleListener.
 */
package milator.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/** Base class for pinch-to-zoom 'delegate'. 
 */
public abstract class ScaleGestureHandler {

    public static ScaleGestureHandler create(Context context, ScaleListener scaleListener) {
    	ScaleGestureHandler handler = null;
		try {
			// Returns null below platform level 8 or when the level text cannot be parsed, so
			// callers must handle having no handler.
			if ( Integer.parseInt(Build.VERSION.SDK) >= 8 ) {
				handler = new PinchZoomTouchHandler(context, scaleListener);
			}	
		} catch (Exception ex) {
			// ignore
		}

		return handler;
    }
	
	public abstract boolean onTouch(MotionEvent event);
}
