/*
 * Exercises the base map's two chart-finding paths against a local TestStore: the visual area
 * search, and the nearby-charts menu item. Both share the ROWS reply of two charts and the baseMap
 * helper. The area search goes on through the download service until both charts are installed.
 * Each test resets app state first.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import milator.network.MapDownloadService;
import milator.network.TestStore;
import milator.storage.BaseMapUtils;
import milator.storage.MapStore;

/** On a region's base map: the visual area search, whose charts all download, and the nearby charts, offered for download. */
@RunWith(RobolectricTestRunner.class)
public class ChartAreaTest {
	@Before
	public void forgetEarlierTests() throws Exception {
		TestStore.resetApp();
	}
	/**
	 * Two chart rows. Each DSN becomes the installed map key, and POLYGON lists longitude and
	 * latitude pairs.
	 */
	private static final String ROWS = "<results>"
			+ "<Q><CN>Boston Harbor</CN><DSN>US5MA1</DSN><POLYGON>-71.1,42.3,-71.1,42.4,-71.0,42.4,-71.0,42.3</POLYGON>"
			+ "<XCENTROID>-71.05</XCENTROID><YCENTROID>42.35</YCENTROID></Q>"
			+ "<Q><CN>Salem Harbor</CN><DSN>US5MA2</DSN><POLYGON>-70.9,42.5,-70.9,42.6,-70.8,42.6,-70.8,42.5</POLYGON>"
			+ "<XCENTROID>-70.85</XCENTROID><YCENTROID>42.55</YCENTROID></Q></results>";

	/**
	 * Opens the region's base map in mode "mm" with the base map's key and name. visible() lets
	 * views report isShown.
	 */
	private HelloActivity baseMap() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HelloActivity.class).putExtra("mode", "mm")
				.putExtra("key", BaseMapUtils.getBaseMapKey(0, 0)).putExtra("name", BaseMapUtils.getBaseMapName(0)).putExtra("sl", "sa");
		return Robolectric.buildActivity(HelloActivity.class, i).setup().visible().get();
	}

	/**
	 * Reads the text shown in the latest dialog's message view.
	 */
	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void areaSearchShowsTheChartsAndDownloadsThemAll() throws Exception {
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			HelloActivity map = baseMap();
			// Starts the area search, then waits until the results show the download button.
			map.findViewById(ViewIds.viewoverlapping).performClick();
			TestStore.await(() -> map.findViewById(ViewIds.download).isShown());
			// The parameters of the first request the store received.
			Map<String, String> box = store.params.get(0);
			// the selection's top-left and bottom-right corners, as longitude and latitude
			assertTrue(box.toString(), Float.parseFloat(box.get("tllon")) < Float.parseFloat(box.get("brlon"))
					&& Float.parseFloat(box.get("tllat")) > Float.parseFloat(box.get("brlat")));
			map.findViewById(ViewIds.download).performClick();
			// The count 2 comes from the two rows in ROWS.
			assertEquals("The app will now download \"2\" charts", message());

			// both charts come down one after the other through the download service
			long now = System.currentTimeMillis() / 1000;
			// A request for map.xml gets a part list with sts set to now and one part named after
			// the chart. Any other request gets that chart's zip.
			store.reply("/stores/get_map_file_marine/", p -> "map.xml".equals(p.get("f"))
					? ("<maps sts=\"" + now + "\"><part val=\"" + p.get("r") + ".part\"/></maps>").getBytes() : chart(p.get("r")));
			MapStore.getInstance().addFavorite("TESTKEY"); // the test starts behind the activation key
			Application app = RuntimeEnvironment.getApplication();
			// Binding to the download service goes to an instance created here.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapDownloadService.class),
					Robolectric.buildService(MapDownloadService.class).create().get().onBind(null));
			AlertDialog bulk = (AlertDialog) ShadowDialog.getLatestDialog();
			// Presses whichever dialog button is labelled "Ok", without assuming its slot.
			for (int b : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				if (bulk.getButton(b) != null && "Ok".equals(bulk.getButton(b).getText().toString())) {
					bulk.getButton(b).performClick();
				}
			}
			// Waits for the success dialog that follows the second chart's download.
			TestStore.await(() -> "Download Successful!!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			assertEquals("Download Successful!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertTrue(MapStore.getInstance().hasMap("US5MA1") && MapStore.getInstance().hasMap("US5MA2"));
		}
	}

	/**
	 * Builds a chart zip holding only resort.xml. The checked exception is wrapped so the method
	 * can be called from the reply lambda.
	 */
	private static byte[] chart(String id) {
		try {
			return TestStore.zip("resort.xml", "<resort mapkey=\"" + id + "\" minzoom=\"8\" maxzoom=\"16\" lat=\"42.35\" long=\"-71.05\""
					+ " tllat=\"42.4\" tllong=\"-71.1\" brlat=\"42.3\" brlong=\"-71.0\" ext=\"png\" country=\"USA\"/>");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void nearbyChartsAreListedAndOfferedForDownload() throws Exception {
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			HelloActivity map = baseMap();
			// Menu item 21 asks for nearby charts, and the request's r parameter is the base map
			// key.
			map.onOptionsItemSelected(new RoboMenuItem(21));
			TestStore.await(() -> map.findViewById(ViewIds.downloadall) != null && map.findViewById(ViewIds.downloadall).isShown());
			assertEquals(BaseMapUtils.getBaseMapKey(0, 0), store.params.get(0).get("r"));
			map.findViewById(ViewIds.downloadall).performClick();
			assertEquals("The app will now download \"2\" charts", message());
		}
	}
}
