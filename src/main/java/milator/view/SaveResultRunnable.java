package milator.view;

import milator.storage.TrackRecord;
import milator.tracker.TrackPainter;

/**
 * Carries the arguments of onOperationComplete from the save thread to the UI thread. All fields are
 * final and set before the runnable is posted.
 */
class SaveResultRunnable implements Runnable {
	final RouteEditor owner;

	SaveResultRunnable(RouteEditor owner, final int mode, final boolean error, 
		final String errorMessage, final TrackRecord newRoute,
		final TrackPainter trackQuery) {
		this.owner = owner;
		this.mode = mode;
		this.error = error;
		this.errorMessage = errorMessage;
		this.newRoute = newRoute;
		this.trackQuery = trackQuery;
	}

	private final int mode;

	private final boolean error;

	private final String errorMessage;

	private final TrackRecord newRoute;

	private final TrackPainter trackQuery;

	@Override
	public void run() {
		owner.onSaveResult(mode, error, errorMessage, newRoute, trackQuery);
	}
}
