/*
 * Walks from the home screen through list rows picked by label, each click's started intent
 * building the next activity. The checks cover the region count, the extras that a region and its
 * options pass on, and the address of the software page.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From Home: Add Charts+ lists the regions, a region offers its options; Check For Updates opens the software page. */
@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

	private static ListView list(Activity a) {
		// Each screen's list is the first child of the content frame.
		return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Intent click(Activity a, String label) {
		// Finds the row whose TextLabel matches the label and clicks it, returning the intent
		// started next; a missing label throws AssertionError.
		ListView rows = list(a);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (label.equals(((TextLabel) rows.getAdapter().getItem(i)).getLabel())) {
				shadowOf(rows).performItemClick(i);
				return shadowOf(a).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void regionsAndARegionsOptions() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Intent regions = click(home, "Add Charts+");
		CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, regions).setup().get();
		// Add Charts+ lists 22 regions.
		assertEquals(22, list(countries).getAdapter().getCount());

		Intent options = click(countries, "Canada");
		assertEquals(AddMapActivity.class.getName(), options.getComponent().getClassName());
		// Canada is passed on as country "1".
		assertEquals("1", options.getStringExtra("country"));
		AddMapActivity canada = Robolectric.buildActivity(AddMapActivity.class, options).setup().get();
		assertEquals(3, list(canada).getAdapter().getCount());

		Intent catalogue = click(canada, "Chart Catalog");
		assertEquals(RncCatalogActivity.class.getName(), catalogue.getComponent().getClassName());
		// The two extras are joined so that one assertion checks both.
		assertEquals("1 top.top", catalogue.getStringExtra("country") + " " + catalogue.getStringExtra("key"));
		Intent search = click(canada, "Search Charts");
		assertEquals(SearchMapActivity.class.getName(), search.getComponent().getClassName());
		Intent area = click(canada, "Visual Download/Select Area");
		assertEquals(HelloActivity.class.getName(), area.getComponent().getClassName());
		// The area option opens the map in mode mm with the select-area layer.
		assertEquals("mm sa", area.getStringExtra("mode") + " " + area.getStringExtra("sl"));
	}

	@Test
	public void checkForUpdatesOpensTheSoftwarePage() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Intent page = click(home, "Check For Updates");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// Only the path and the p and t parameters are checked, not the host.
		assertEquals("/main/software/", page.getData().getPath());
		assertEquals("android marine", page.getData().getQueryParameter("p") + " " + page.getData().getQueryParameter("t"));
	}
}
