/*
 * Produces one Summary per day listed in the TrackStore for a track and collects them in a
 * DayCache that is handed to the listener. process walks the day items in order, and each day is
 * handled in one of three ways: skipped by the cache mode, loaded from its stored summary, or
 * rebuilt by running a TrackAnalyzer and then a SummaryBuilder on each of its tracks and merging
 * the results. execute may be called from another thread. It sets the cancel flag and forwards
 * cancellation to whichever analyzer or builder is current, and the volatile fields let that
 * thread see both. Errors set failed and append to errorMessage instead of reaching the caller.
 */
package milator.analysis;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.TrackStore;
import milator.storage.SyncItem;
import milator.storage.TrackRecord;
import milator.util.FormPart;
import milator.util.Task;

/**
 * Builds a summary for each day of a track.
 */
public class DayProcessor implements Runnable, Task {

	private String trackName;

	public SummaryListener listener;

	public DayCache result;

	private volatile boolean cancelled;
	private boolean forceRecalc;
	private boolean failed;
	private String errorMessage;
	/**
	 * Current per-track workers, replaced for every track in summarizeTrack so that execute can
	 * cancel the one that is running.
	 */
	private volatile TrackAnalyzer trackAnalyzer;
	private volatile SummaryBuilder summaryBuilder;

	/**
	 * Selects how canUseCache decides, with values 0, 1 or 2; cacheKey is used only by mode 1.
	 */
	private short mode;
	private String cacheKey;


	public DayProcessor(String trackName, SummaryListener _listener) {

		this.trackName = trackName;
		this.listener = _listener;
		this.result = new DayCache();

		this.cancelled = false;
		this.forceRecalc = false;
		this.failed = false;
		this.errorMessage = "";
		this.trackAnalyzer = null;
		this.summaryBuilder = null;
		this.mode = 0;
		this.cacheKey = "";
	}


    // summarizes all tracks of a day, or loads the cached day summary
	private Summary summarizeDay(SyncItem dayItem) {

		Summary summary = null;
		
		// When recalculation is forced, the item is refreshed before any of the checks below read
		// it.
		if (this.forceRecalc) {
			dayItem.refresh();
		}
		
		// A day rejected by canUseCache yields null, which processDays still adds to the result,
		// so the cache keeps one slot per listed day.
		if (canUseCache(dayItem) == false) {
			return summary;
		}


		TrackStore store = TrackStore.getInstance();
		// Selected items already hold a stored summary, which is loaded instead of re-analyzing
		// the tracks; a load error leaves summary null.
		if (dayItem.isSelected()) {
			
			try {
				summary = dayItem.getData();
				System.out.println("Found cached summary");
			}
			catch (Exception e) {
				System.out.println("Error loading day summary" + e.toString());
			}
		}
		else {
			Enumeration enu;
			TrackRecord row;
			Summary tracksummary;

			try {

				enu = dayItem.getChildren().elements();
				while (enu.hasMoreElements()) {
					row = (TrackRecord) enu.nextElement();
					// Cancelling in the middle of a day discards the partial merge and returns
					// null.
					if (isCancelled()) {
						return null;
					}


					tracksummary = summarizeTrack(row);
					if (tracksummary != null) {
						// The first non-null track summary becomes the day summary and later ones
						// are merged into it, so a day whose tracks all yield nothing returns
						// null.
						if (summary != null) {
							summary.merge(tracksummary);
						}
						else {
							summary = tracksummary;
						}
					}

				}  // while

				// Only a non-null summary is stored, and only when the item is not enabled; a
				// failed save is logged and the summary is still returned.
				if (summary != null && dayItem.isEnabled() == false) {
					try {
						dayItem.load(summary);
						System.out.println("Caching day summary");
					}
					catch (Exception e) {
						System.out.println("Error saving day summary" + e.toString());
					}
				}

			}
			catch (Exception e) {
				this.failed = true;
				this.errorMessage = this.errorMessage + e.toString();
			}

		}

		return summary;
	}

    // analyzes a single track and summarizes its events
	private Summary summarizeTrack(TrackRecord row) {
		Summary summary = null;
		Vector results = null;
		Vector segments = null;
		FormPart part = null;

		// A fresh analyzer is made for each track and kept in the field so that execute can cancel
		// it while analyze runs.
		trackAnalyzer = new TrackAnalyzer(null, this.trackName);

		if (this.forceRecalc) {

			trackAnalyzer.setRebuild(true);
		}
		trackAnalyzer.addTrack(row);

		if (isCancelled()) {
			return null;
		}

		trackAnalyzer.analyze();
		if (trackAnalyzer.hasFailed()) {

			return null;
		}

		// The first FormPart's value is that track's event vector; if it is missing or empty,
		// there is nothing to summarize.
		results = trackAnalyzer.getResults();

		if (results != null && results.size() > 0) {
			part = (FormPart) results.elementAt(0);
			segments = (Vector) part.value;
		}

		if (segments == null || segments.size() <= 0) {
			return null;
		}

		// The builder is given the whole result vector, not just the first part, and sums the
		// events of every part.
		summaryBuilder = new SummaryBuilder(null, results);

		if (isCancelled()) {
			return null;
		}
		
		summaryBuilder.analyze();

		summary = summaryBuilder.getSummary();

		return summary;
	}

	/**
	 * Mode 2 always yields true, mode 0 defers to dayItem.isReady(), mode 1 yields true only when
	 * the day's path equals cacheKey, and any other mode yields false. For example, mode 1 with a
	 * key that differs from the path returns false and the day is skipped.
	 */
	private boolean canUseCache(SyncItem dayItem) {
		boolean useCache = true;
		
		if (this.mode == 2) {
			useCache = true;
		}
		else if (this.mode == 0) {
			useCache = dayItem.isReady();
		}
		else if (this.mode == 1 && dayItem.getPath().equals(this.cacheKey) == true) {

			useCache = true;
		}
		else {
			useCache = false;
		}
		
		return useCache;
	}


	
	/**
	 * @return true if processing was cancelled.
	 */
	private boolean isCancelled() {
		return this.cancelled == true;
	}


	private void processDays () {
		SyncItem dayItem;
		Vector headers;
		Enumeration enu;
		TrackStore store = TrackStore.getInstance();
		Summary summary;

		// The result is cleared so that repeated runs do not append to an earlier list.
		result.clear();
		try {
			headers = store.listNames(trackName);

			enu = headers.elements();
			while (enu.hasMoreElements()) {
				dayItem = (SyncItem) enu.nextElement();
				if (isCancelled()) {
					return;
				}

				summary = summarizeDay(dayItem);

				result.add(summary);
			}
		}
		catch (Exception e) {
			this.failed = true;
			this.errorMessage = this.errorMessage + e.toString();
		}
	}


	@Override
	public void execute() {
		// Setting the flag first stops the day and track loops at their next check, and forwarding
		// to the workers stops work already inside them; exceptions thrown by the workers are
		// ignored.
		this.cancelled = true;

		try {
			if (trackAnalyzer != null) {
				trackAnalyzer.execute();
			}
			if (summaryBuilder != null) {
				summaryBuilder.execute();
			}
		}
		catch (Exception e) {

		}
	}


	public void setCacheMode(short mode, String cacheKey) {
		this.mode = mode;
		this.cacheKey = cacheKey;
	}


	public void setForceRecalc(boolean forceRecalc) {
		this.forceRecalc = forceRecalc;
	}


	/**
	 * Runs synchronously and calls the listener once with the collected days, the failure flag and
	 * the accumulated messages, unless the run was cancelled.
	 */
	public void process() {
		try {

			processDays();
			if (isCancelled() == false) {
				this.listener.complete(this.result, this.failed, this.errorMessage);
			}
		}
		catch (Exception e) {
			if (isCancelled() == false) {
				this.failed = true;
				this.errorMessage = this.errorMessage + e.toString();
				this.listener.complete(this.result, this.failed, this.errorMessage);
			}

		}
	}



	public void run() {

		process();
	}

}
