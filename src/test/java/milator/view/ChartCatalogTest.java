/*
 * Drives the RNC catalogue screens against a local TestStore that answers the static-file endpoint
 * with a zip of two files, each a header line followed by one value per line. Refresh on
 * RncCatalogActivity must request the region's catalogue archive, hide its button and list the
 * groups named in the top key's file. Clicking a group starts RncCatalogWithScaleActivity for that
 * group's key, which lists the group's charts and reorders them through menu items.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import milator.network.TestStore;

/** The RNC catalogue: Refresh fetches the region's catalogue zip, then groups and charts with scale. */
@RunWith(RobolectricTestRunner.class)
public class ChartCatalogTest {
	@Before
	public void forgetEarlierTests() throws Exception {
		TestStore.resetApp();
	}

	@Test
	public void refreshUnpacksTheRegionCatalogueAndOpensChartsWithScale() throws Exception {
		try (TestStore store = new TestStore()) {
			// Every request to the static-file path gets this one archive. The top file names two
			// groups. harbours.maps names three charts, and the last has the scale n/a, so it is
			// the row left out when the chart list below counts 2.
			store.reply("/stores/get_static_file/", TestStore.zip(
					"top.top", "key,label\nharbours.maps\nHarbours\neast.grp\nEast Coast\n",
					"harbours.maps", "id,name,scale\nUS5MA1\nBoston Harbor\n80000\nUS5MA2\nSalem\n20000\nUS5MA3\nBad row\nn/a\n"));
			// Country "0" is the region that the request below expects usacatalog.zip for, and key
			// top.top names the file listed first.
			Intent start = new Intent(RuntimeEnvironment.getApplication(), RncCatalogActivity.class)
					.putExtra("country", "0").putExtra("key", "top.top");
			RncCatalogActivity catalog = Robolectric.buildActivity(RncCatalogActivity.class, start).setup().get();
			View refresh = catalog.findViewById(ViewIds.refresh);
			ListView groups = (ListView) catalog.findViewById(ViewIds.list);
			assertEquals(View.VISIBLE, refresh.getVisibility());

			refresh.performClick();
			// The fetch completes off the main thread, so the count is polled until both Harbours
			// and East Coast are adapted.
			TestStore.await(() -> groups.getAdapter().getCount() == 2);
			assertEquals("usacatalog.zip", store.params.get(0).get("f"));
			assertEquals(View.GONE, refresh.getVisibility());
			assertEquals("Harbours", ((CatalogItem) groups.getAdapter().getItem(0)).getLabel());

			shadowOf(groups).performItemClick(0);
			Intent next = shadowOf(catalog).getNextStartedActivity();
			assertEquals(RncCatalogWithScaleActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("harbours.maps", next.getStringExtra("key"));

			RncCatalogWithScaleActivity charts = Robolectric.buildActivity(RncCatalogWithScaleActivity.class, next).setup().get();
			ListView rows = (ListView) charts.findViewById(ViewIds.list);
			TestStore.await(() -> rows.getAdapter().getCount() == 2);
			// Idling 100 ms lets the ListView lay out its rows, so getChildCount sees both charts
			// and not only the adapter count.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(2, rows.getChildCount());
			assertEquals(View.GONE, charts.findViewById(ViewIds.refresh).getVisibility());
			// Menu item 2 puts Salem (scale 20000) ahead of Boston Harbor (80000), a numeric
			// ascending order by scale; menu item 1 then brings Boston Harbor back to the first
			// place.
			charts.onOptionsItemSelected(new RoboMenuItem(2));
			ListItem first = (ListItem) rows.getAdapter().getItem(0);
			assertEquals("Salem", first.getLabel());
			assertEquals("US5MA2", first.getName());
			charts.onOptionsItemSelected(new RoboMenuItem(1));
			assertEquals("Boston Harbor", ((ListItem) rows.getAdapter().getItem(0)).getLabel());
		}
	}
}
