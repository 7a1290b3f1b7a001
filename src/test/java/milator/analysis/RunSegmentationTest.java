package milator.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import milator.storage.FeatureTable;
import milator.tracker.GpsPoint;
import milator.tracker.Track2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A track saved in two parts, matched against a chart with one lift and one blue trail: the run
 * that the second part goes on with is kept open in the analyser's saved state (seg.las), so it
 * counts once.
 */
public class RunSegmentationTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static final long T0 = 1767600000000L;

	private static Track2 part(long start) {
		Track2 t = new Track2();
		t.setStartTime(start);
		return t;
	}

	@Test
	public void aRunGoingOnInTheNextPartCountsOnce() throws Exception {
		File dir = tmp.getRoot();
		DataOutputStream qix = new DataOutputStream(new FileOutputStream(new File(dir, "l.qix")));
		qix.writeInt(0x51495831);
		qix.writeInt(2);
		float[][] segs = { { 0, 45.999f, 7.000f, 46.011f, 7.000f }, { 1, 46.011f, 7.003f, 45.999f, 7.003f } };
		for (float[] s : segs) {
			qix.writeInt((int) s[0]);
			for (int i = 1; i < 5; i++) {
				qix.writeFloat(s[i]);
			}
		}
		qix.close();
		a.a.a.a.a.a.c.a.d index = a.a.a.a.a.a.c.a.d.a(dir.getPath(), "l.qix");
		FeatureTable table = new FeatureTable();
		table.addFeature(0, "Lift", FeatureTable.TYPE_DEFAULT, 1112, (short) 1);
		table.addFeature(1, "Blue", FeatureTable.TYPE_BLUE, 1112, (short) 1);
		table.addFeature(-2, "UNKNOWN", FeatureTable.TYPE_UNKNOWN, 0, (short) 0);

		// up the lift in ten minutes, then down the trail in five; the part saved at 13 minutes
		// ends halfway down (each point drifts a metre or two off the line)
		Track2 first = part(T0), second = part(T0 + 780000);
		for (int i = 0; i <= 10; i++) {
			first.addPoint(new GpsPoint(46.000 + 0.001 * i, 7.000 + 0.00002 * (i + 1), 2f, 60000 * i, 5, 1000 + 50 * i));
		}
		for (int i = 0; i <= 10; i++) {
			long time = 660000 + 30000 * i;
			Track2 t = i <= 4 ? first : second;
			long offset = time - (t == first ? 0 : 780000);
			t.addPoint(new GpsPoint(46.010 - 0.001 * i, 7.003 - 0.00002 * (i + 1), 10f, (int) offset, 5, 1500 - 50 * i));
		}

		ByteArrayOutputStream runs = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(runs);
		SegmentAnalyzer analyzer = new SegmentAnalyzer(table);
		analyzer.setRunOutput(out);
		TrackSegmenter.getInstance().segment(first, index, analyzer);
		ByteArrayOutputStream state = new ByteArrayOutputStream();
		analyzer.serialize(new DataOutputStream(state));

		SegmentAnalyzer resumed = new SegmentAnalyzer();
		resumed.deserialize(new DataInputStream(new ByteArrayInputStream(state.toByteArray())));
		resumed.setFeatures(table);
		resumed.setRunOutput(out);
		TrackSegmenter.getInstance().segment(second, index, resumed);
		resumed.finish();

		Summary summary = new Summary();
		Enumeration events = new Segmenter().segment(
				SegmentAnalyzer.readSegments(new DataInputStream(new ByteArrayInputStream(runs.toByteArray()))), table)
				.elements();
		while (events.hasMoreElements()) {
			summary.addEvent((Event) events.nextElement());
		}
		assertEquals(1, summary.getLifts().count);
		CategoryStats blue = summary.getBlue();
		assertEquals(1, blue.count);
		assertEquals(1112, blue.distance, 30);
		assertEquals(300000, blue.duration);
		assertEquals(500, blue.vertical, 0);
		assertEquals(10f, blue.maxSpeed, 0);
		assertEquals(1, summary.getRun().count);
		assertNull(summary.getUnknown());
	}
}
