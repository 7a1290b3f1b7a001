/*
 * Callback receiving a TrackOperation's mode, failure flag, error text, record and painter.
 */
package milator.storage;

import milator.tracker.TrackPainter;

public interface TrackOperationListener
{
	public void onOperationComplete(int mode, boolean failed, String error, TrackRecord record, TrackPainter reader);
}
