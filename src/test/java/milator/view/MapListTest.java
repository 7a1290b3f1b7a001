/*
 * Drives MapnameDownloadScreen for country "0" against a TestStore reply to /static_html/maps.t.
 * The screen holds a ViewAnimator whose first child starts as the Refresh button and is replaced
 * by the group list once the fetch completes. Picking a group shows an ExpandableListView of its
 * subgroups, and clicking a map asks to confirm its download.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import milator.network.TestStore;

/** A country's list of downloadable maps: Refresh fetches it, groups open their maps, a map offers its download. */
@RunWith(RobolectricTestRunner.class)
public class MapListTest {

	@Test
	public void refreshedListOpensGroupsAndOffersAMap() throws Exception {
		TestStore.resetApp();
		try (TestStore store = new TestStore()) {
			// After the header, each map is four lines: group, subgroup, id, name; Massachusetts
			// has two subgroups and Maine one, giving two groups.
			store.reply("/static_html/maps.t", "group,subgroup,id,name\nMassachusetts\nHarbor Charts\nUS5MA1\nBoston Harbor\n"
					+ "Massachusetts\nCoastal Charts\nUS4MA1\nCape Cod Bay\nMaine\nHarbor Charts\nUS5ME1\nPortland Harbor\n");
			Intent i = new Intent(RuntimeEnvironment.getApplication(), MapnameDownloadScreen.class).putExtra("country", "0");
			MapnameDownloadScreen screen = Robolectric.buildActivity(MapnameDownloadScreen.class, i).setup().get();
			ViewAnimator flipper = (ViewAnimator) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			((Button) flipper.getChildAt(0)).performClick();
			// The list replaces the button once the fetch finishes off the main thread.
			TestStore.await(() -> flipper.getChildAt(0) instanceof ListView);
			ListView groups = (ListView) flipper.getChildAt(0);
			assertEquals(2, groups.getAdapter().getCount());

			shadowOf(groups).performItemClick(0);
			ExpandableListView maps = (ExpandableListView) flipper.getCurrentView();
			// Massachusetts's subgroups: Harbor Charts first, then Coastal Charts.
			assertEquals(2, maps.getExpandableListAdapter().getGroupCount());
			maps.expandGroup(1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// With only group 1 expanded, flat position 0 is Harbor Charts, 1 is Coastal Charts
			// and 2 is its first map, Cape Cod Bay.
			maps.performItemClick(null, 2, 0);
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertEquals("This will download map/data for Cape Cod Bay. Continue?", message.getText().toString());
		}
	}
}
