package milator.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.storage.DeviceInfo;

/** Chart search on the store's /stores/search: by name, around a point and inside an area; an error reply fails it. */
@RunWith(RobolectricTestRunner.class)
public class GeoQueryTaskTest {
	private static final String ROWS = "<results>"
			+ "<Q><CN>Boston Harbor</CN><DSN>US5MA1</DSN><ST>MA</ST><SC>80000</SC>"
			+ "<POLYGON>-71.1,42.3,-71.1,42.4,-71.0,42.4,-71.0,42.3</POLYGON><XCENTROID>-71.05</XCENTROID><YCENTROID>42.35</YCENTROID></Q>"
			+ "<Q><CN>Salem Harbor</CN><DSN>US5MA2</DSN><ST>MA</ST><SC>20000</SC></Q></results>";
	private Boolean failed;
	private String message;
	private Vector found;

	private void run(GeoQueryTask task) {
		failed = null;
		task.run();
	}

	@Test
	public void searchesSendTheirQueryAndListTheCharts() throws Exception {
		TestStore.resetApp();
		Activity a = Robolectric.buildActivity(Activity.class).get();
		DeviceInfo.initialize(a);
		ResultCallback result = (e, m, r) -> { failed = e; message = m; found = r; };
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			run(new GeoQueryTask(result, "Boston", "", 0, a));
			assertFalse(message, failed);
			assertEquals(2, found.size());
			RouteInfo salem = (RouteInfo) found.elementAt(1);
			assertEquals("US5MA2 Salem Harbor 20000.0", salem.getSubtitle() + " " + salem.getTitle() + " " + salem.getDistance());
			Map<String, String> byName = store.params.get(0);
			assertEquals("'Boston'", byName.get("fname"));
			assertEquals("USA", byName.get("country"));
			assertNotNull(byName.get("sig"));

			run(new GeoQueryTask(result, 42.35, -71.05, "US5MA9", a));
			Map<String, String> point = store.params.get(1);
			assertEquals("42.35 -71.05 US5MA9", point.get("lat") + " " + point.get("lon") + " " + point.get("r"));

			run(new GeoQueryTask(result, -71.5f, 42.0f, -70.5f, 43.0f, a));
			assertTrue(((RouteInfo) found.elementAt(0)).isActive());
			assertFalse(((RouteInfo) found.elementAt(1)).isActive());
			Map<String, String> box = store.params.get(2);
			assertEquals("-71.5 42.0 -70.5 43.0", box.get("tllon") + " " + box.get("tllat") + " " + box.get("brlon") + " " + box.get("brlat"));

			store.reply("/stores/search", "<results><error>Too many results</error></results>");
			run(new GeoQueryTask(result, "Bo", "", 0, a));
			assertTrue(failed);
			assertEquals("Too many results", message);
		}
	}
}
