/*
 * Imports a GPX track two ways through ImportController and checks the activity's file dialog
 * across pause and resume. For an attachment, a content provider registered for the test serves
 * the file, and ImportFromEmailActivity copies it under tmpattach and starts HelloActivity in mode
 * "im" with that path, which the test then imports itself. For a URL, a JDK HttpServer on a free
 * loopback port serves the file. waitForRoute polls RouteStore's route list until the track name
 * appears.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import milator.importer.RouteStore;
import milator.util.FormPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A GPX route taken in from an e-mail attachment (content: URI) and from a web URL, through the import controller. */
@RunWith(RobolectricTestRunner.class)
public class ImportSourcesTest {
	/**
	 * %s becomes the track name, which is what the route list shows once imported.
	 */
	private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>%s</name><trkseg>"
			+ "<trkpt lat=\"42.1\" lon=\"-71.1\"/><trkpt lat=\"42.2\" lon=\"-71.2\"/></trkseg></trk></gpx>";

	/** The mail app's attachment provider: only the display name column. */
	public static class Attachments extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns one row with the display name, whatever the URI, projection or selection.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_display_name"});
			c.addRow(new Object[] {"creek.gpx"});
			return c;
		}
		@Override public String getType(Uri uri) { return "application/gpx+xml"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Route list entries are FormParts whose value is the route name.
	 */
	private static boolean listed(String name) {
		for (Object o : Collections.list(RouteStore.getInstance().listRoutes())) {
			if (name.equals(((FormPart) o).value)) {
				return true;
			}
		}
		return false;
	}

	private static void waitForRoute(String name) throws InterruptedException {
		// At most 50 tries of 100 ms, about 5 s, idling the main looper so posted import work
		// runs.
		for (int i = 0; i < 50 && !listed(name); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(name + " not imported", listed(name));
	}

	@Test
	public void emailAttachmentIsCopiedThenImported() throws Exception {
		Uri uri = Uri.parse("content://mail.example/attachment/7");
		// The authority matches the URI's host, so the resolver routes the name query to
		// Attachments.
		Robolectric.setupContentProvider(Attachments.class, "mail.example");
		byte[] gpx = String.format(GPX, "Creek").getBytes(StandardCharsets.UTF_8);
		ActivityController<ImportFromEmailActivity> started = Robolectric.buildActivity(ImportFromEmailActivity.class, new Intent(Intent.ACTION_VIEW, uri));
		ImportFromEmailActivity mail = started.get();
		// The stream is registered before setup because the copy is made during setup, and the
		// stream is read from the activity's own resolver.
		shadowOf(mail.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(gpx));
		started.setup();
		Intent open = shadowOf(mail).getNextStartedActivity();
		assertEquals(HelloActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("im", open.getStringExtra("mode"));
		String copy = open.getStringExtra("if");
		assertTrue(copy, copy.contains("/tmpattach/"));
		// The copy must be byte-identical to the served attachment.
		assertEquals(new String(gpx, StandardCharsets.UTF_8), new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));

		new ImportController(mail).importFile(copy);
		waitForRoute("Creek");
	}

	@Test
	public void webUrlIsDownloadedThenImported() throws Exception {
		// Port 0 lets the system pick a free port, which the import URL then uses.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] gpx = String.format(GPX, "Ridge Walk").getBytes(StandardCharsets.UTF_8);
		server.createContext("/files/ridge.gpx", ex -> {
			// The length is sent in the headers before the body, so the client gets exactly the
			// GPX bytes.
			ex.sendResponseHeaders(200, gpx.length);
			ex.getResponseBody().write(gpx);
			ex.close();
		});
		server.start();
		try {
			ImportFromEmailActivity host = Robolectric.buildActivity(ImportFromEmailActivity.class).setup().get();
			new ImportController(host).importFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/files/ridge.gpx");
			waitForRoute("Ridge Walk");
		} finally {
			// Stopped in finally so the server ends even when the wait fails.
			server.stop(0);
		}
	}

	@Test
	public void fileDialogStillListsFilesAfterPauseAndResume() throws Exception {
		ActivityController<ImportFromEmailActivity> started = Robolectric.buildActivity(ImportFromEmailActivity.class).setup();
		ImportFromEmailActivity host = started.get();
		File dir = new File(host.getFilesDir(), "picks");
		dir.mkdirs();
		new File(dir, "creek.gpx").createNewFile();
		// The dialog is shown once, then again after pause and resume; the latest dialog must
		// still carry the file list.
		host.showFileDialog(dir, null);
		host.showDialog(9);
		started.pause().resume();
		host.showFileDialog(dir, null);
		host.showDialog(9);
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertNotNull("file dialog shows no file list", list);
		// Two entries, with creek.gpx second.
		assertEquals(2, list.getCount());
		assertEquals("creek.gpx", ((FileEntry) list.getItemAtPosition(1)).getLabel());
	}
}
