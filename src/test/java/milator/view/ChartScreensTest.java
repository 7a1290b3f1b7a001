/*
 * Works on two charts written to disk and recorded in MapStore before each test, after every
 * stored map is deleted. MapnameScreen lists and opens them, its edit mode deletes the checked
 * ones, and OptionsActivity's Delete Cache clears base-map tiles. Deletions complete on a worker
 * thread, so await idles the main looper between short sleeps until the expected dialog title
 * shows.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import milator.storage.AppSettings;
import milator.storage.BaseMapUtils;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Select Chart lists and opens the installed charts, Edit deletes them, Options' Delete Cache purges the tiles. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {
	private MapStore store;

	@Before
	public void installedCharts() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		AppSettings.getInstance().setTos(true);
		AppSettings.getInstance().saveOptions();
		store = MapStore.getInstance();
		// The key enumeration is copied to a list first, so deleting maps doesn't change what is
		// being iterated.
		for (Object key : Collections.list(store.metadataKeys())) {
			store.deleteMap((String) key);
		}
		install("k1", "Boston Harbor");
		install("k2", "Cape Cod");
	}

	private void install(String key, String name) throws Exception {
		// The resort.xml goes in the chart's root folder, which the edit test later expects gone
		// for k2.
		Files.write(new File(store.getMapRoot(key, null, false) + "resort.xml").toPath(),
				("<resort mapkey=\"" + key + "\" minzoom=\"10\" maxzoom=\"14\" lat=\"42.3\" long=\"-70.9\" tllat=\"42.5\""
				+ " tllong=\"-71.2\" brlat=\"42.1\" brlong=\"-70.6\"/>").getBytes(StandardCharsets.UTF_8));
		// Recorded now with an expiry of 864000 s (10 days), so neither chart counts as expired.
		store.saveRecord(key, name, System.currentTimeMillis(), 864000, true);
	}

	/** Idles the main looper until the condition holds (work runs on a worker thread), at most 5 s. */
	private static void await(BooleanSupplier done) throws Exception {
		// At most 100 tries of 50 ms, about 5 s; the condition is checked once more in the
		// assertion.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String latestTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty title when no dialog is showing lets callers compare with equals without a null
		// check.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf((AlertDialog) d).getTitle());
	}

	@Test
	public void selectChartListsTheInstalledChartsAndOpensOne() {
		MapnameScreen screen = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		ListView list = screen.mapListView;
		// The adapter has three rows for the two charts, so one row is not a chart; row 0 is k1.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelloActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("mm", opened.getStringExtra("mode"));
		assertEquals("k1", opened.getStringExtra("key"));
		assertEquals("Boston Harbor", opened.getStringExtra("name"));
	}

	@Test
	public void editDeletesTheCheckedChartsWithTheirFolders() throws Exception {
		MapnameScreen screen = Robolectric.buildActivity(MapnameScreen.class).setup().get();
		// Menu item 0 enters edit mode; row 1 is Cape Cod (k2), and the footer's left button
		// deletes what is checked.
		screen.onOptionsItemSelected(new RoboMenuItem(0));
		screen.mapListView.setItemChecked(1, true);
		screen.getFooterView().findViewById(ViewIds.leftButton).performClick();

		await(() -> latestTitle().equals("Deletion successful"));
		assertFalse(new File(store.getDefaultDir("k2")).exists());
		assertFalse(store.hasMap("k2"));
		assertTrue(store.hasMap("k1"));
		// The list drops from three rows to two once k2 is gone.
		assertEquals(2, screen.mapListView.getAdapter().getCount());
	}

	@Test
	public void deleteCachePurgesTheBaseMapTilesAndKeepsTheCharts() throws Exception {
		File tile = new File(BaseMapUtils.getBaseMapCacheDir() + "mqosm/3/1/2.jpg");
		tile.getParentFile().mkdirs();
		Files.write(tile.toPath(), new byte[] { 1 });
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Menu item 1 asks for confirmation first; idling shows that dialog before its positive
		// button is pressed.
		options.onOptionsItemSelected(new RoboMenuItem(1));
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await(() -> latestTitle().equals("Operation successful"));
		assertFalse(tile.exists());
		// Only tiles are purged; the installed chart stays.
		assertTrue(store.hasMap("k1"));
	}
}
