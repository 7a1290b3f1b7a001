/*
 * Exports a recorded track in two ways. TrackExportService writes a gzip GPX file, and
 * TrackExporter uploads to a local HTTP server that answers every request with a status 0 reply.
 * The shared listener stores each completion's error flag, message and file list in fields read
 * after each run. In the service test, the finished result stays in the exporter slot until a
 * listener or the track screen's controller picks it up, and the controller's dialog sets the
 * slot's code back to 0. milator.server is pointed at the local server and reset afterwards.
 */
package milator.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.ResultListener;
import milator.storage.TrackExporter;
import milator.storage.TrackRecord;
import milator.storage.RecordedTrack;
import milator.util.FormPart;
import milator.util.PayloadSlot;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.MapnamesForSeasonSummary;
import milator.view.TrackExportController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Share and Re-Share: a recorded track exported to a gzip GPX file or uploaded to the store server. */
@RunWith(RobolectricTestRunner.class)
public class TrackExportTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private boolean failed;
	private String report;
	private Vector files;

	/**
	 * Only onComplete sets state; progress messages are ignored.
	 */
	private final ResultListener listener = new ResultListener() {
		public void onMessage(String msg) {
		}

		public void onComplete(boolean isError, String msg, Vector data) {
			failed = isError;
			report = msg;
			files = data;
		}
	};

	@Test
	public void exportServiceWritesGzipGpxAndKeepsItsResultForResume() throws Exception {
		// Export to file is on, external storage is reported mounted and the export folder is
		// created, so the service writes a local file.
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		AppSettings.getInstance().setExportFile(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the settings outlive the test that first asked for the export folder
		new File(AppSettings.getInstance().getExportDirectoryOrThrow()).mkdirs();
		// RecordedTrack.record builds a track in a temporary folder. Its GPX is expected to hold
		// four track points.
		TrackRecord rec = RecordedTrack.record(tmp.newFolder("0_5_2026.day"));
		// No listener is given here; the result is fetched later through the service's
		// setListener.
		TrackExporter exporter = new TrackExporter(null, "resort", "Resort", RuntimeEnvironment.getApplication());
		exporter.addTrack(rec);

		TrackExportService service = Robolectric.buildService(TrackExportService.class).create().get();
		service.startExport(exporter, false, true);
		PayloadSlot slot = (PayloadSlot) TrackExportService.getExporter();
		// Polls at most 100 times at 50 ms, about five seconds, until the slot's code reaches 2,
		// the code the assertion expects.
		for (int i = 0; i < 100 && slot.getCode() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(slot.getText(), 2, slot.getCode());

		// a screen that comes back later picks the finished export up again
		service.setListener(listener);
		assertFalse(failed);
		assertTrue(report, report.startsWith("1 new uploads SUCCESSFUL."));
		String path = (String) ((FormPart) files.elementAt(0)).value;
		assertTrue(path, path.endsWith("0.gpx.gz"));
		String gpx = new String(new GZIPInputStream(new FileInputStream(path)).readAllBytes(), StandardCharsets.UTF_8);
		// The track name appears in a CDATA block and equals rec.pop().
		assertTrue(gpx.contains("<name><![CDATA[" + rec.pop() + "]]></name>"));
		// Splitting on "<trkpt " gives one more piece than there are points, so five pieces mean
		// four points.
		assertEquals(4, gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.trim().endsWith("</gpx>"));

		// and so does the track screen, through its export controller
		ActivityWithBuiltInDialogs screen = Robolectric.buildActivity(MapnamesForSeasonSummary.class).setup().get();
		// The first check finds the finished export and returns true. After its dialog is shown
		// the slot code is 0, and a second check returns false.
		assertTrue(new TrackExportController(screen, null).checkExportStatus());
		// The dialog is posted to the main looper, so the looper is idled before the latest dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Track Export Done", shadowOf(shown).getTitle().toString());
		assertTrue(shadowOf(shown).getMessage().toString().startsWith("1 new uploads SUCCESSFUL."));
		assertEquals(0, slot.getCode());
		assertFalse(new TrackExportController(screen, null).checkExportStatus());
	}

	@Test
	public void shareUploadsOnceAndReShareUploadsAgain() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		// With export to file off, the exporter uploads to the server named by milator.server.
		AppSettings.getInstance().setExportFile(false);
		AppSettings.getInstance().setEmail("skier@example.com");
		Vector<byte[]> uploads = new Vector<byte[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			uploads.add(exchange.getRequestBody().readAllBytes());
			// The exporter reports this reply as success and copies the info text Saved into its
			// report.
			byte[] reply = "<r><mdff_status>0</mdff_status><mdff_info>Saved</mdff_info></r>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.setProperty("milator.server", "127.0.0.1:" + server.getAddress().getPort());
		try {
			TrackRecord rec = RecordedTrack.record(tmp.newFolder("0_5_2026.day"));
			TrackExporter share = new TrackExporter(listener, "resort", "Resort", RuntimeEnvironment.getApplication());
			share.addTrack(rec);
			share.run();
			assertFalse(report, failed);
			assertTrue(report, report.startsWith("1 new uploads SUCCESSFUL."));
			assertTrue(report.contains("Saved"));
			assertEquals(1, uploads.size());
			// After a successful upload the record is marked ready, and a later plain share skips
			// it.
			assertTrue(rec.isReady());

			TrackExporter again = new TrackExporter(listener, "resort", "Resort", RuntimeEnvironment.getApplication());
			again.addTrack(rec);
			again.run();
			// A second exporter on the same record does not upload, so the server's count stays at
			// 1.
			assertTrue(report, report.contains("1 ALREADY uploaded."));
			assertEquals(1, uploads.size());

			// Re-Share overwrites: the service passes overwriteOnDupe to the exporter
			TrackExporter reShare = new TrackExporter(listener, "resort", "Resort", RuntimeEnvironment.getApplication());
			reShare.addTrack(rec);
			// With overwrite set, the already-uploaded record is sent again, raising the upload
			// count to 2.
			reShare.setOverwrite(true);
			reShare.run();
			assertTrue(report, report.startsWith("1 new uploads SUCCESSFUL."));
			assertEquals(2, uploads.size());
		}
		finally {
			// Port 9 on the loopback address leaves threads that outlive the test with no server
			// to reach.
			server.stop(0);
			System.setProperty("milator.server", "127.0.0.1:9");
		}
	}

}
