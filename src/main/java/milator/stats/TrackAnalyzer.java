package milator.stats;

import java.util.Enumeration;
import java.util.Vector;

import milator.analysis.TrackCallback;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.tracker.Track2;
import milator.util.FormPart;
import milator.util.Task;

/**
 * Gives the statistics of the tracks added to it: for each, a FormPart of the record and its
 * TrackAnalysisEntry, handed to the listener when run() ends. A track's stored statistics are
 * used when it has them; a track without them, the track being recorded, and every track in route
 * mode (Re-Analyze) are computed again from their points. execute() cancels.
 */
public class TrackAnalyzer implements Runnable, Task {
	private TrackCallback listener;
	private String mapKey;
	private Vector tracks = new Vector();
	private boolean routeMode = false;
	private volatile boolean cancelled = false;

	public TrackAnalyzer(TrackCallback listener, String mapKey) {
		this.listener = listener;
		this.mapKey = mapKey;
	}

	public void addTrack(TrackRecord track) {
		tracks.addElement(track);
	}

	public void setRouteMode(boolean routeMode) {
		this.routeMode = routeMode;
	}

	@Override
	public void execute() {
		cancelled = true;
	}

	private TrackAnalysisEntry analyze(TrackRecord record) {
		TrackAnalysisEntry entry = null;
		if (!routeMode && !record.isVisible()) {
			entry = record.getBounds();
		}
		if (entry == null || entry.pointCount == 0) {
			entry = new TrackAnalysisEntry();
			Enumeration parts = record.getChildren().elements();
			while (parts.hasMoreElements() && !cancelled) {
				Track2 part = ((TrackSource) parts.nextElement()).getSource();
				GeoUtil.getInstance().analyze(part, entry);
			}
		}
		return entry;
	}

	public void run() {
		Vector results = new Vector();
		boolean failed = false;
		String errorMessage = "";
		Enumeration e = tracks.elements();
		while (e.hasMoreElements() && !cancelled) {
			TrackRecord record = (TrackRecord) e.nextElement();
			try {
				results.addElement(new FormPart(record, analyze(record)));
			}
			catch (Exception ex) {
				failed = true;
				errorMessage = errorMessage + "Error analyzing track " + record.pop() + " " + ex.toString();
			}
		}
		if (!cancelled && listener != null) {
			listener.onAnalysisDone(results, failed, errorMessage);
		}
	}
}
