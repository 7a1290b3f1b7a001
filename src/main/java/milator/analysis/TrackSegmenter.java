package milator.analysis;

import java.io.IOException;
import java.util.Enumeration;

import milator.tracker.GpsPoint;
import milator.tracker.Track2;

/**
 * Matches each point of a track to the chart's features through the map's spatial index, settles
 * each point's feature over a sliding window (WindowSelector), and hands the points on to a
 * SegmentAnalyzer, which cuts them into runs.
 */
public class TrackSegmenter {
	/** Features farther than this from a point (metres) are no candidates for it. */
	private static final float MATCH_DISTANCE = 50;

	/** The feature id of a point near no feature: the UNKNOWN entry that MapFileReader adds. */
	private static final int UNMATCHED = -2;

	private static TrackSegmenter instance = null;

	public static synchronized TrackSegmenter getInstance() {
		if (instance == null) {
			instance = new TrackSegmenter();
		}
		return instance;
	}

	public void segment(Track2 track, a.a.a.a.a.a.c.a.d index, SegmentAnalyzer analyzer) throws IOException {
		long base = track.getSession().getStartTime();
		WindowSelector selector = new WindowSelector();
		Enumeration e = track.points();
		while (e.hasMoreElements()) {
			GpsPoint p = (GpsPoint) e.nextElement();
			Slot slot = new Slot();
			slot.track = p;
			a.a.a.a.a.a.c.a_2[] matches = index.a((float) p.x, (float) p.y, MATCH_DISTANCE);
			slot.count = Math.min(matches.length, slot.summaries.length);
			for (int i = 0; i < slot.count; i++) {
				slot.summaries[i] = matches[i];
			}
			selector.scoreAgainstHistory(slot);
		}
		selector.drain();
		Enumeration selected = selector.getSelected().elements();
		while (selected.hasMoreElements()) {
			SummaryEntry entry = (SummaryEntry) selected.nextElement();
			int feature = entry.summary == null ? UNMATCHED : entry.summary.c;
			analyzer.add(entry.track, feature, base + entry.track.timeOffset);
		}
	}
}
