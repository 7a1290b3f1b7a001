/*
 * Drives MapDownloadService against a TestStore server in the Robolectric sandbox. A listener
 * records progress, completion and errors in shared fields, and download queues one chart and
 * waits for completion or an error. setUp resets the app's static state first, because charts,
 * keys and the store client would otherwise carry over from earlier tests in the same JVM. The
 * tests cover a full two-part download, a missing activation key, a licence refusal and an empty
 * queue.
 */
package milator.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.ProductVariant;
import milator.util.FormPart;

/**
 * The download service fetches a chart's part list and parts from the store, joins and unzips
 * them into the chart's folder and saves its record, reporting progress on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadServiceTest {
	/**
	 * Written from the service's threads while the test reads them, hence the synchronized list
	 * and volatile fields.
	 */
	private final List<String> progress = Collections.synchronizedList(new ArrayList<>());
	private volatile String done, error;
	private volatile int errorCode;
	private MapDownloadService service;

	@Before
	public void setUp() throws Exception {
		// Must come before DeviceInfo.initialize, since resetApp clears the initialized flag so
		// that this test's storage folder is picked up.
		TestStore.resetApp();
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		service = Robolectric.buildService(MapDownloadService.class).create().get();
		service.setListener(new DownloadListener2() {
			public void onError(String message, int code) { error = message; errorCode = code; }
			public void onProgress(String text) { progress.add(text); }
			public void onComplete(String message) { done = message; }
			public void onReady() { }
		});
	}

	/**
	 * Queues one chart as a FormPart of id and name, then runs the main looper until either
	 * callback has fired, for at most ten seconds.
	 */
	private void download(String id, String name) throws InterruptedException {
		Vector maps = new Vector();
		maps.addElement(new FormPart(id, name));
		service.startDownloads(maps);
		TestStore.await(() -> done != null || error != null);
	}

	@Test
	public void partsAreJoinedUnzippedAndTheChartRecorded() throws Exception {
		// The chart zip holds resort.xml and one tile. It is cut into two halves served as 1.part
		// and 2.part, which the service has to join back in order before unzipping.
		byte[] zip = TestStore.zip("resort.xml", "<resort mapkey=\"US5MA1\" minzoom=\"8\" maxzoom=\"16\" lat=\"42.35\" long=\"-71.05\""
				+ " tllat=\"42.4\" tllong=\"-71.1\" brlat=\"42.3\" brlong=\"-71.0\" ext=\"png\" country=\"USA\"/>", "12/1/2.png", "tile");
		byte[] a = Arrays.copyOfRange(zip, 0, zip.length / 2), b = Arrays.copyOfRange(zip, zip.length / 2, zip.length);
		// sts in map.xml is in seconds, so the saved sync date is expected as now * 1000
		// milliseconds.
		long now = System.currentTimeMillis() / 1000;
		try (TestStore store = new TestStore()) {
			// Replies by the f parameter: map.xml lists the two parts, and any other name gets
			// null, which TestStore answers with 404.
			store.reply("/stores/get_map_file_marine/", p -> {
				switch (p.get("f")) {
				case "map.xml":
					return ("<maps mapkey=\"US5MA1\" sts=\"" + now + "\" disableexpiry=\"864000\"><part val=\"1.part\"/><part val=\"2.part\"/></maps>").getBytes();
				case "1.part": return a;
				case "2.part": return b;
				default: return null;
				}
			});
			MapStore.getInstance().addFavorite("TESTKEY"); // the test starts behind the activation key
			download("US5MA1", "Boston Harbor");
			assertEquals(null, error);
			// Requests arrive as map.xml, 1.part, 2.part. The part requests carry the key as k and
			// the chart id as r.
			assertEquals(Arrays.asList("map.xml", "1.part", "2.part"),
					Arrays.asList(store.params.get(0).get("f"), store.params.get(1).get("f"), store.params.get(2).get("f")));
			assertEquals("TESTKEY", store.params.get(1).get("k"));
			assertEquals("US5MA1", store.params.get(1).get("r"));
			assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.startsWith("Unzipping:")));

			MapStore maps = MapStore.getInstance();
			assertTrue(maps.hasMap("US5MA1"));
			assertEquals("tile", new String(Files.readAllBytes(new File(maps.getDefaultDir("US5MA1") + "12/1/2.png").toPath()), StandardCharsets.UTF_8));
			// the joined zip and the parts' folder go once the chart is in place
			File joined = new File(maps.getMapZipPath("US5MA1", null));
			// Polled rather than checked once, giving the removal up to ten seconds after the done
			// callback. Entries of the maps folder starting with tmp count as part folders.
			TestStore.await(() -> !joined.exists() && new File(maps.getMapsDir()).list((d, n) -> n.startsWith("tmp")).length == 0);
			assertFalse(joined.exists());
			assertEquals("Boston Harbor", maps.getMetadata("US5MA1").name);
			assertEquals(now * 1000, maps.loadMapData("US5MA1").getSyncDate());
			// With a sync date of now, the chart does not count as expired.
			assertFalse(maps.loadMapData("US5MA1").isExpired());
		}
	}

	@Test
	public void withoutAnActivationKeyNothingIsRequested() throws Exception {
		// No key is added, so the download must fail before any request reaches the server.
		try (TestStore store = new TestStore()) {
			download("US5MA1", "Boston Harbor");
			assertTrue(error, error.startsWith("No activation keys found."));
			assertTrue(store.paths.isEmpty());
		}
	}

	@Test
	public void storeVariantLicenceRefusalEndsTheQueue() throws Exception {
		new com.android.vending.licensing.n(service, ProductVariant.getPackageName(), service).a();
		// Only the error callback is awaited. The refusal reports code 0 while the downloader's
		// status code becomes 3.
		TestStore.await(() -> error != null);
		assertTrue(error, error.contains("Google's servers indicate that app is not purchased from market"));
		assertEquals(0, errorCode);
		assertEquals(3, MapDownloadService.getDownloader().getCode());
	}

	@Test
	public void anEmptyQueueStopsTheService() {
		// An empty vector makes the service stop itself, which the Robolectric shadow records.
		service.startDownloads(new Vector());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
