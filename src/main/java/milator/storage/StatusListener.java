/*
 * Callback reporting, for a Track, success or failure with a message.
 */
package milator.storage;

import milator.tracker.Track;

public interface StatusListener
{
	void onTrackStatus(Track t, boolean success, String msg);
}
