/*
 * Builds a tiny chart and two days of tracks on it, then checks what DayProcessor sums up per
 * category. writeChart writes the chart's feature list, DES-encrypted, to the file MapStore names,
 * and a binary segment index, l.qix, into the chart's default folder. The first test saves one
 * climb and one descent through TrackStore into two day records and runs DayProcessor twice, with
 * cache mode 2 and then 0. The callback passed to each DayProcessor stores its outcome in the
 * three fields, which the asserts read once process() returns. The second test checks pace
 * formatting in AppSettings.
 */
package milator.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.TrackRecord;
import milator.storage.RecordedTrack;
import milator.storage.TrackStore;
import milator.tracker.Track2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two days on a chart with one lift and one blue trail: each day's track is matched against the
 * chart's features (l.qix and the feature file) and summed up by category, as the season summary
 * screen asks DayProcessor.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonSummaryTest {

	/**
	 * Set by the DayProcessor callback; the asserts read them right after process() returns, so
	 * the test relies on the callback having run by then.
	 */
	private DayCache result;
	private boolean failed;
	private String message;

	private static void writeChart(String dir) throws Exception {
		new File(dir).mkdirs();
		// Both features are 1112 m long, the length of 0.01 degrees of latitude, which is what
		// each segment below spans.
		String xml = "<?xml version=\"1.0\"?><FEATURES>"
				+ "<FEATURE><ID>0</ID><NAME>Lift</NAME><MP_TYPE>0x05</MP_TYPE><MDLAYER>lift</MDLAYER><LENGTH>1112</LENGTH><NUMSEGMENTS>1</NUMSEGMENTS></FEATURE>"
				+ "<FEATURE><ID>1</ID><NAME>Blue</NAME><MP_TYPE>0x0A</MP_TYPE><MDLAYER>ltr_blue</MDLAYER><LENGTH>1112</LENGTH><NUMSEGMENTS>1</NUMSEGMENTS></FEATURE>"
				+ "</FEATURES>";
		// The feature file is stored encrypted with DES in ECB mode and PKCS5 padding, under an
		// 8-byte ASCII key.
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ChartK01".getBytes(StandardCharsets.US_ASCII), "DES"));
		Files.write(new File(MapStore.getInstance().getResortMapFile("skiarea")).toPath(),
				des.doFinal(xml.getBytes(StandardCharsets.UTF_8)));
		DataOutputStream qix = new DataOutputStream(new FileOutputStream(new File(dir, "l.qix")));
		// A fixed header word, then the number of segment records that follow.
		qix.writeInt(0x51495831);
		qix.writeInt(2);
		// Each row is a feature id followed by four floats for the segment's two end points:
		// feature 0 goes up from 46.000 to 46.010 and feature 1 comes back down 0.003 degrees to
		// the side.
		float[][] segs = { { 0, 46.000f, 7.000f, 46.010f, 7.000f }, { 1, 46.010f, 7.003f, 46.000f, 7.003f } };
		for (float[] s : segs) {
			// Each record is an int id and then the four floats, in that order.
			qix.writeInt((int) s[0]);
			for (int i = 1; i < 5; i++) {
				qix.writeFloat(s[i]);
			}
		}
		qix.close();
	}

	@Test
	public void twoDaysGiveTwoLiftRidesAndTwoBlueRunsAndTheSeasonOne() throws Exception {
		// DeviceInfo is initialized from a sandbox activity before any store, map or settings
		// call.
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		writeChart(MapStore.getInstance().getDefaultDir("skiarea"));

		// Today and a day of an earlier season: up the lift in ten minutes, down the blue trail in five,
		// drifting a metre or two off each.
		TrackStore store = TrackStore.getInstance();
		TrackRecord today = store.findRecord("skiarea", "Ski Area");
		String tracksDir = MapStore.getInstance().getTracksDir("skiarea", "Ski Area", false);
		// A second record in another day folder under the same tracks directory; the test expects
		// it to count only when past seasons are included.
		TrackRecord earlier = store.openRecord(tracksDir + "0_4_2020.day/" + RecordedTrack.T0, null, false);
		for (TrackRecord rec : new TrackRecord[] { today, earlier }) {
			Track2 track = new Track2();
			long t = RecordedTrack.T0;
			for (int i = 0; i <= 10; i++) {
				// The climb: 11 fixes one minute apart, from 46.000 to 46.010, with the fifth
				// value rising by 50 from 1000 to 1500.
				track.addLocation(RecordedTrack.fix(46.000 + 0.001 * i, 7.000 + 0.00002 * (i + 1), t + 60000 * i, 2f, 1000 + 50 * i));
			}
			for (int i = 0; i <= 10; i++) {
				// The descent starts 660000 ms after the climb began, one minute after its last
				// fix, and lasts 10 × 30 s = 300000 ms while the fifth value falls from 1500 to
				// 1000.
				track.addLocation(RecordedTrack.fix(46.010 - 0.001 * i, 7.003 - 0.00002 * (i + 1), t + 660000 + 30000 * i, 10f, 1500 - 50 * i));
			}
			store.saveTrackFor(track, "skiarea", rec, true, -1);
		}

		DayProcessor days = new DayProcessor("skiarea", (r, err, msg) -> { result = r; failed = err; message = msg; });
		// With mode 2 both day records are counted, as the day count of 2 shows.
		days.setCacheMode((short) 2, "");
		days.process();

		assertFalse(message, failed);
		assertEquals(2, result.getDayCount());
		Summary summary = result.getSummary();
		assertEquals(2, summary.getLifts().count);
		CategoryStats blue = summary.getBlue();
		assertEquals(2, blue.count);
		// Two descents of about 1112 m each, allowed 60 m either way; duration 600000 is 2 ×
		// 300000 ms and vertical 1000 is 2 × 500.
		assertEquals(2 * 1112, blue.distance, 60);
		assertEquals(600000, blue.duration);
		assertEquals(1000, blue.vertical, 0);
		assertEquals(2, summary.getRun().count);
		assertNull(summary.getBlack());

		// this season's summary leaves the earlier season out
		days = new DayProcessor("skiarea", (r, err, msg) -> { result = r; failed = err; message = msg; });
		// Mode 0 counts only today's record, so each count drops to 1.
		days.setCacheMode((short) 0, "");
		days.process();
		assertEquals(1, result.getDayCount());
		assertEquals(1, result.getSummary().getBlue().count);
	}

	@Test
	public void paceCountsPartSeconds() {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		AppSettings settings = AppSettings.getInstance();
		int units = settings.getUnits();
		// Units are set to 0 for the check and put back in finally, because the settings object is
		// shared with every other test in the run.
		settings.setUnits(0);
		try {
			// 1.5 m in 1.5 s is 1 m/s
			assertEquals("3.6", settings.formatPaceNumber(1.5, 1500));
		} finally {
			settings.setUnits(units);
		}
	}
}
