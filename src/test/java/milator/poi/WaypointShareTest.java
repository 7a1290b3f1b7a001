/*
 * Shares one waypoint through TrackExporter with export to file switched on, then unzips the
 * resulting gzip file and checks its GPX wpt element. The listener's onComplete fills the fields
 * checked after run, which completes on the test thread.
 */
package milator.poi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.ResultListener;
import milator.storage.TrackExporter;
import milator.util.FormPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Share on a waypoint of the list: the exporter writes it as a GPX wpt, as the map screen's share hands it over. */
@RunWith(RobolectricTestRunner.class)
public class WaypointShareTest {
	private boolean failed;
	private String report;
	private Vector files;

	@Test
	public void sharedWaypointIsExportedAsGpx() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		// Export to file is on, storage is mounted and the export folder exists, so the exporter
		// writes a local file. Its path comes back as the value of the first FormPart.
		AppSettings.getInstance().setExportFile(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(AppSettings.getInstance().getExportDirectoryOrThrow()).mkdirs();
		// 42.125 and -71.25 are exact in binary floating point, so they are printed in the wpt
		// attributes exactly as written here.
		Waypoint car = WaypointManager.createCollection().newWaypoint(42.125f, -71.25f, Float.NaN, 0, -1);
		car.setName("Car");

		TrackExporter share = new TrackExporter(new ResultListener() {
			public void onMessage(String msg) { }
			public void onComplete(boolean isError, String msg, Vector data) { failed = isError; report = msg; files = data; }
		}, "resort", "Resort", RuntimeEnvironment.getApplication());
		share.setWaypoints(car);
		share.run();
		assertFalse(report, failed);
		String path = (String) ((FormPart) files.elementAt(0)).value;
		String gpx = new String(new GZIPInputStream(new FileInputStream(path)).readAllBytes(), StandardCharsets.UTF_8);
		// The expected text includes the space before the closing bracket of the wpt tag and the
		// name wrapped in CDATA.
		assertTrue(gpx, gpx.contains("<wpt lat=\"42.125\" lon=\"-71.25\" ><name><![CDATA[Car]]></name>"));
	}
}
