package milator.analysis;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.FeatureTable;
import milator.storage.TrackInfo;

/**
 * Turns the runs of a track into events by category: a run on a lift is a lift ride, a run on a
 * trail counts for the trail's colour and once more among all runs (TYPE_OTHER), and a run on no
 * feature (the table's UNKNOWN entry) or on one the table does not hold is unknown. Consecutive
 * runs of the same category make one event.
 */
public class Segmenter {
	/** Runs shorter than this (metres) are GPS noise between two matches, and are dropped. */
	private static final double MIN_RUN = 30;

	public Vector segment(Vector runs, FeatureTable table) {
		Vector events = new Vector();
		Event last = null;
		Enumeration e = runs.elements();
		while (e.hasMoreElements()) {
			SegmentAnalyzer.Run run = (SegmentAnalyzer.Run) e.nextElement();
			if (run.stats.distance < MIN_RUN) {
				continue;
			}
			TrackInfo info = table.getFeature(run.feature);
			short type = info == null ? FeatureTable.TYPE_UNKNOWN : info.getType();
			if (last != null && last.type == type) {
				last.stats.merge(run.stats);
				last.stats.count = 1;
			}
			else {
				last = new Event(type, run.stats);
				events.addElement(last);
			}
		}
		Vector all = new Vector();
		e = events.elements();
		while (e.hasMoreElements()) {
			Event event = (Event) e.nextElement();
			all.addElement(event);
			if (event.type != FeatureTable.TYPE_DEFAULT && event.type != FeatureTable.TYPE_UNKNOWN) {
				CategoryStats run = new CategoryStats();
				run.merge(event.stats);
				all.addElement(new Event(FeatureTable.TYPE_OTHER, run));
			}
		}
		return all;
	}
}
