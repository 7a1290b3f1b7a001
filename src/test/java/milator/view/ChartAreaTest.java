package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import milator.network.TestStore;
import milator.storage.BaseMapUtils;

/** On a region's base map: the visual area search and the nearby charts, each offering their charts for download. */
@RunWith(RobolectricTestRunner.class)
public class ChartAreaTest {
	@Before
	public void forgetEarlierTests() throws Exception {
		TestStore.resetApp();
	}
	private static final String ROWS = "<results>"
			+ "<Q><CN>Boston Harbor</CN><DSN>US5MA1</DSN><POLYGON>-71.1,42.3,-71.1,42.4,-71.0,42.4,-71.0,42.3</POLYGON>"
			+ "<XCENTROID>-71.05</XCENTROID><YCENTROID>42.35</YCENTROID></Q>"
			+ "<Q><CN>Salem Harbor</CN><DSN>US5MA2</DSN><POLYGON>-70.9,42.5,-70.9,42.6,-70.8,42.6,-70.8,42.5</POLYGON>"
			+ "<XCENTROID>-70.85</XCENTROID><YCENTROID>42.55</YCENTROID></Q></results>";

	private HelloActivity baseMap() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelloActivity.class).putExtra("mode", "mm")
				.putExtra("key", BaseMapUtils.getBaseMapKey(0, 0)).putExtra("name", BaseMapUtils.getBaseMapName(0)).putExtra("sl", "sa");
		return Robolectric.buildActivity(HelloActivity.class, i).setup().visible().get();
	}

	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void areaSearchShowsTheChartsAndOffersThemForDownload() throws Exception {
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			HelloActivity map = baseMap();
			map.findViewById(ViewIds.viewoverlapping).performClick();
			TestStore.await(() -> map.findViewById(ViewIds.download).isShown());
			Map<String, String> box = store.params.get(0);
			// the selection's top-left and bottom-right corners, as longitude and latitude
			assertTrue(box.toString(), Float.parseFloat(box.get("tllon")) < Float.parseFloat(box.get("brlon"))
					&& Float.parseFloat(box.get("tllat")) > Float.parseFloat(box.get("brlat")));
			map.findViewById(ViewIds.download).performClick();
			assertEquals("The app will now download \"2\" charts", message());
		}
	}

	@Test
	public void nearbyChartsAreListedAndOfferedForDownload() throws Exception {
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			HelloActivity map = baseMap();
			map.onOptionsItemSelected(new RoboMenuItem(21));
			TestStore.await(() -> map.findViewById(ViewIds.downloadall) != null && map.findViewById(ViewIds.downloadall).isShown());
			assertEquals(BaseMapUtils.getBaseMapKey(0, 0), store.params.get(0).get("r"));
			map.findViewById(ViewIds.downloadall).performClick();
			assertEquals("The app will now download \"2\" charts", message());
		}
	}
}
