/*
 * Checks the catalogue refresh end to end. A local HTTP server serves a zip, and FetchTask
 * downloads and unpacks it. CatalogRequest then reads the unpacked pages back. The server address
 * reaches the app through the milator.server system property, which is set only for the fetch.
 */
package milator.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.util.FormPart;

/** Refresh: the catalogue zip from the store server, unpacked where the catalogue pages read it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRefreshTest {
	private Vector records;
	private boolean failed;
	private String query;

	/**
	 * Takes name and text pairs and writes each pair as one entry, as ISO-8859-1 bytes. Closing
	 * the ZipOutputStream writes the archive's end records, so the bytes are read only after the
	 * try block.
	 */
	private static byte[] zip(String... nameAndText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameAndText[i]));
				z.write(nameAndText[i + 1].getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * CatalogRequest runs synchronously, and its callback stores the parsed records and the error
	 * flag.
	 */
	private Vector load(String key) {
		new CatalogRequest(0, 0, key, (id, type, name, fileType, recs, err, msg) -> { records = recs; failed = err; }).run();
		assertFalse(failed);
		return records;
	}

	@Test
	public void refreshDownloadsAndUnpacksTheCatalogue() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		// Each page has a comma-separated header and then one field per line. Each station has
		// five fields: id, name, lat, lon and an empty note, so ma.stn holds two records.
		byte[] body = zip("top.top", "file,label\nma.stn\nMassachusetts\n",
				"ma.stn", "id,name,lat,lon,note\n8443970\nBoston, MA\n42.355\n-71.05\n\n8447930\nWoods Hole, MA\n41.523\n-70.672\n\n");
		// Port 0 lets the system pick a free port, which is read back for the property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/stores/get_static_file/", ex -> {
			query = ex.getRequestURI().getQuery();
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(body); }
		});
		server.start();
		System.setProperty("milator.server", "127.0.0.1:" + server.getAddress().getPort());
		// The finally block points the property away from this server and stops the server even if
		// the fetch throws.
		try {
			new FetchTask(0, (url, err, msg) -> { failed = err; }, 0).run();
		} finally {
			System.setProperty("milator.server", "127.0.0.1:9");
			server.stop(0);
		}
		assertFalse(failed);
		// The request names the zip, the app, and a rand parameter.
		assertTrue(query, query.startsWith("f=usatidestns.zip&app=marine&rand="));
		assertTrue(CatalogStore.getInstance().fileExists(0, 0, "top.top"));
		// The downloaded zip is removed once it has been unpacked.
		assertFalse(new File(AppSettings.getInstance().getBaseDirAlt(), "tmp.zip").exists());

		// A top-level record is a FormPart with the file as its name and the label as its value.
		FormPart page = (FormPart) load("top.top").get(0);
		assertEquals("ma.stn Massachusetts", page.name + " " + page.value);
		assertEquals(2, load("ma.stn").size());
	}
}
