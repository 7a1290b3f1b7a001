/*
 * Background job that fetches one track from a TrackSource and passes it to the tracker's
 * onLoaded. Any exception during the fetch passes null instead.
 */
package milator.overlay;

import milator.storage.TrackSource;
import milator.tracker.Track2;

class LoadTask implements Runnable {
	final PositionTracker owner;
	private PositionTracker tracker;
	private TrackSource request;

	LoadTask(PositionTracker owner, PositionTracker tracker, TrackSource request) {
		this.owner = owner;
		this.tracker = tracker;
		this.request = request;
	}

	private Track2 fetch() {
		Track2 track = null;
		try {
			track = request.getSource();
		} catch (Exception e) {
		}
		return track;
	}

	@Override
	public void run() {
		// A null track makes the tracker move on to the next source.
		Track2 tr = fetch();
		tracker.onLoaded(tr);
	}

}
