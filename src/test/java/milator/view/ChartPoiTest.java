/*
 * Covers the POI path for a chart installed on disk. installChart writes m1's resort.xml, records
 * m1 in MapStore, and writes its POI file as gzip text XORed byte by byte with CryptoUtil.xorKey,
 * the form the loader reads. MapLoadTask loads the POIs of the chart around a point into a
 * WaypointCollection, which ExpandableTrackAdapter groups by category. SearchTask looks through
 * charts near a point for POIs whose name or category matches a term, ignoring case, as CHAIR and
 * trails show. Each task is run synchronously through run().
 */
package milator.view;

import android.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import milator.poi.MapLoadTask;
import milator.poi.SearchTask;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.util.CryptoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chart's POI file as the server ships it (gzip text, XOR-scrambled), viewed by category and searched by name. */
@RunWith(RobolectricTestRunner.class)
public class ChartPoiTest {
	/**
	 * Filled by the MapLoadTask callback: the loaded collection, its error flag and message.
	 */
	private WaypointCollection loaded;
	private boolean failed;
	private String error;

	@Before
	public void installChart() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		MapStore store = MapStore.getInstance();
		new File(store.getDefaultDir("m1")).mkdirs();
		Files.write(new File(store.getDefaultDir("m1") + "resort.xml").toPath(),
				("<resort mapkey=\"m1\" minzoom=\"10\" maxzoom=\"17\" lat=\"42.2\" long=\"-71.2\" tllat=\"42.5\" tllong=\"-71.5\""
				+ " brlat=\"42.0\" brlong=\"-71.0\" version=\"1\" ext=\"png\" country=\"us\"/>").getBytes(StandardCharsets.UTF_8));
		// Registers m1 in MapStore under the name Hill so the tasks can find the chart.
		store.saveRecord("m1", "Hill", 0L, 0.0, false);
		// After a leading 0, each POI is four lines: category, longitude, latitude, name; four
		// POIs in three categories, with Lifts used twice.
		String text = "0\nLifts\n-71.40\n42.40\nSummit Chair\nGreen Trails\n-71.20\n42.20\nBunny Run\n"
				+ "Lifts\n-71.30\n42.30\nBase Chair\nHuts\n-71.10\n42.10\nTop Hut\n";
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		byte[] b = gz.toByteArray();
		// Each byte is XORed with the key byte at i % xorKey.length, repeating the key over the
		// whole file.
		for (int i = 0; i < b.length; i++) {
			b[i] ^= CryptoUtil.xorKey[i % CryptoUtil.xorKey.length];
		}
		Files.write(new File(store.getPoiPath("m1")).toPath(), b);
	}

	private static List<String> names(WaypointCollection c) {
		List<String> n = new ArrayList<>();
		// elements() gives an Enumeration, which Collections.list copies into a list to iterate.
		for (Object w : Collections.list(c.elements())) {
			n.add(((Waypoint) w).getName());
		}
		return n;
	}

	@Test
	public void poisOfTheChartAtTheCentreAreGroupedByCategory() {
		MapLoadTask task = new MapLoadTask((type, name, result, err, msg) -> { loaded = result; failed = err; error = msg; }, 3);
		// The search point 42.2, -71.2 is the chart's centre.
		task.setSearchArea("m1", 42.2f, -71.2f);
		task.run();
		assertFalse(error, failed);
		assertEquals("m1", loaded.getCurrentName());
		ExpandableTrackAdapter adapter = new ExpandableTrackAdapter(RuntimeEnvironment.getApplication());
		adapter.setTrack(loaded);
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			TextView label = (TextView) adapter.getGroupView(g, false, null, null).findViewById(ViewIds.leftText);
			groups.add(label.getText() + ":" + adapter.getChildrenCount(g));
		}
		// Groups follow the first appearance of each category in the file, and Lifts holds both
		// chairs.
		assertEquals("[Lifts:2, Green Trails:1, Huts:1]", groups.toString());
		// Base Chair, second in the file, is the first child of Lifts.
		assertEquals("Base Chair", ((Waypoint) adapter.getChild(0, 0)).getName());
		// A waypoint with no name or category added to the collection shows up as a fourth group,
		// so the adapter follows later changes to the collection.
		loaded.add(loaded.newWaypoint(42.1f, -71.1f, Float.NaN, 0, 0));
		assertEquals(4, adapter.getGroupCount());
	}

	@Test
	public void searchFindsPoisOfNearbyChartsByNameOrCategory() throws Exception {
		List<WaypointCollection> found = new ArrayList<>();
		// 42.25, -71.25 lies inside m1's bounds, and both chairs are returned in file order.
		new SearchTask((err, text, coll) -> found.add(coll), 42.25f, -71.25f, "CHAIR").run();
		assertEquals("[Summit Chair, Base Chair]", names(found.get(0)).toString());
		new SearchTask((err, text, coll) -> found.add(coll), 42.25f, -71.25f, "trails").run();
		assertEquals("[Bunny Run]", names(found.get(1)).toString());
		// A point far from every chart still calls back, with an empty collection.
		new SearchTask((err, text, coll) -> found.add(coll), 10f, 10f, "chair").run();
		assertEquals(0, found.get(2).size());
		// a chart twice as wide as it is high, searched near its east edge
		MapStore store = MapStore.getInstance();
		Files.write(new File(store.getDefaultDir("m1") + "resort.xml").toPath(),
				("<resort mapkey=\"m1\" minzoom=\"10\" maxzoom=\"17\" lat=\"42.25\" long=\"-72.0\" tllat=\"42.5\" tllong=\"-73.0\""
				+ " brlat=\"42.0\" brlong=\"-71.0\" version=\"1\" ext=\"png\" country=\"us\"/>").getBytes(StandardCharsets.UTF_8));
		store.saveRecord("m1", "Hill", 0L, 0.0, false);
		// The point -71.1 is 0.9 degrees east of the new centre -72.0 but inside the east edge at
		// -71.0, and both chairs are still found.
		new SearchTask((err, text, coll) -> found.add(coll), 42.25f, -71.1f, "chair").run();
		assertEquals("[Summit Chair, Base Chair]", names(found.get(3)).toString());
	}

	@Test
	public void anUnnamedWaypointIsNotFoundForEveryTerm() throws Exception {
		// A saved default collection holding one unnamed waypoint at the search point; it must not
		// be returned for the term CHAIR.
		WaypointCollection mine = WaypointManager.createCollection();
		mine.add(mine.newWaypoint(42.25f, -71.25f, Float.NaN, 0, 0));
		WaypointManager.getInstance().saveDefault(mine);
		List<WaypointCollection> found = new ArrayList<>();
		try {
			new SearchTask((err, text, coll) -> found.add(coll), 42.25f, -71.25f, "CHAIR").run();
			assertEquals("[Summit Chair, Base Chair]", names(found.get(0)).toString());
		} finally {
			// Deletes the saved collection file so later tests don't search it.
			new File(WaypointManager.getInstance().getCurrentName()).delete();
		}
	}
}
