package milator.tracker;

import java.util.TimerTask;

/**
 * Timer task that periodically saves the current track.
 *
 */
class AutoSaveTask extends TimerTask
{

	TrackManager service;
	final TrackManager manager;

	public AutoSaveTask(TrackManager manager, TrackManager trackManager)
	{
		this.manager = manager;
		service = trackManager;
	}

	@Override
	public void run()
	{
		// Periodic saves pass false for closeNeeded; only stop() saves with true.
		service.saveTrack(false);
	}

}
