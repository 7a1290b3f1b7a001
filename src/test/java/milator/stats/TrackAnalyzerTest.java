/*
 * Checks the figures TrackAnalyzer gives for recorded tracks. It compares the statistics kept with
 * a record against figures worked out again, and checks that two tracks merge into one total. The
 * analyze helper runs the analyzer synchronously and folds its per-record results together.
 */
package milator.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Vector;

import milator.storage.TrackRecord;
import milator.storage.RecordedTrack;
import milator.util.FormPart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics that the Stats menu shows, as TrackNavigatorView asks them of TrackAnalyzer. */
@RunWith(RobolectricTestRunner.class)
public class TrackAnalyzerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Vector results;
	private boolean failed;

	/**
	 * The analyzer runs on the calling thread, and its callback fills results and failed. Each
	 * record gives one FormPart whose value is a TrackStats. The total is the first record's
	 * TrackStats object, changed in place by merge.
	 */
	private TrackStats analyze(boolean reAnalyze, TrackRecord... records) {
		TrackAnalyzer analyzer = new TrackAnalyzer((r, err, msg) -> { results = r; failed = err; }, "resort");
		for (TrackRecord rec : records) {
			analyzer.addTrack(rec);
		}
		// The flag passed as reAnalyze. The test runs once with false and once with true and
		// expects the same figures from both.
		analyzer.setRouteMode(reAnalyze);
		analyzer.run();
		assertFalse(failed);
		assertEquals(records.length, results.size());
		TrackStats total = null;
		for (Object o : results) {
			FormPart part = (FormPart) o;
			TrackStats stats = (TrackStats) part.value;
			if (total == null) total = stats; else total.merge(stats);
		}
		return total;
	}

	@Test
	public void storedAndRecomputedStatisticsAgreeAndTracksMerge() throws Exception {
		TrackRecord rec = RecordedTrack.record(tmp.newFolder("0_5_2026.day"));
		TrackStats stored = analyze(false, rec);
		// The four fixes step 0.001 degree of latitude each, about 111.2 m, so three steps make
		// about 333.6 m. They span 180000 ms. Speed peaks at 5 and altitude ranges from 980 to
		// 1010, so the average is 333.6 / 180, about 1.85 m/s.
		assertEquals(333.6, stored.distance, 1.0);
		assertEquals(180000, stored.duration);
		assertEquals(5f, stored.maxSpeed, 0);
		assertEquals(333.6 / 180, stored.avgSpeed, 0.01);
		assertEquals(1010f, stored.maxAltitude, 0);
		assertEquals(980f, stored.minAltitude, 0);
		TrackStats again = analyze(true, rec);
		assertEquals(stored.distance, again.distance, 0.01);
		assertEquals(stored.duration, again.duration);
		assertEquals(stored.maxSpeed, again.maxSpeed, 0);

		// a track without stored statistics is computed from its points
		new File(rec.peek(), "trk.ana").delete();
		// After the delete, rec has no stored figures, and the second record sits in another day
		// folder.
		TrackRecord other = RecordedTrack.record(tmp.newFolder("0_6_2026.day"));
		TrackStats both = analyze(false, rec, other);
		// Two equal tracks double both distance and duration, so their ratio, the average speed,
		// is unchanged.
		assertEquals(2 * stored.distance, both.distance, 0.01);
		assertEquals(2 * stored.duration, both.duration);
		assertEquals(stored.avgSpeed, both.avgSpeed, 0.001);
		assertEquals(980f, both.minAltitude, 0);
	}
}
