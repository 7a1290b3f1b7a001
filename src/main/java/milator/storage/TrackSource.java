/*
 * Contract for a named source that hands out a Track and a Track2, accepts tracks, and takes a
 * tracking mode with an interval.
 */
package milator.storage;

import milator.tracker.Track;
import milator.tracker.Track2;

public interface TrackSource
{
	public String getName();
	public Track getTrack(boolean loadIfNeeded);
	public Track2 getSource();
	public void addTrack(Track t, boolean tracking, boolean success);
	public void setMode(boolean tracking, int interval);
}
