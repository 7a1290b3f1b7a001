/*
 * Receives zoom factors produced by a pinch-zoom handler.
 */
package milator.view;

/** Scale listener. */
public interface ScaleListener {
	public boolean onScale(float zoomFactor);
}
