/*
 * Drives Search Charts on SearchMapActivity against TestStore's reply to /stores/search. Entering
 * a name and pressing search sends the query and lists the returned Q elements; clicking a row
 * opens the download confirmation, and a reply holding an error element is shown in a dialog.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import milator.network.TestStore;

/** Search Charts: the store's /stores/search by name lists the charts, a row offers its download, an error reply is shown. */
@RunWith(RobolectricTestRunner.class)
public class ChartSearchTest {
	@Before
	public void forgetEarlierTests() throws Exception {
		TestStore.resetApp();
	}
	/**
	 * Two results; the second has no polygon or centroid and is still listed.
	 */
	private static final String ROWS = "<results>"
			+ "<Q><CN>Boston Harbor</CN><DSN>US5MA1</DSN><ST>MA</ST><SC>80000</SC>"
			+ "<POLYGON>-71.1,42.3,-71.1,42.4,-71.0,42.4,-71.0,42.3</POLYGON><XCENTROID>-71.05</XCENTROID><YCENTROID>42.35</YCENTROID></Q>"
			+ "<Q><CN>Salem Harbor</CN><DSN>US5MA2</DSN><ST>MA</ST><SC>20000</SC></Q></results>";

	private SearchMapActivity host() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchMapActivity.class).putExtra("country", "0");
		return Robolectric.buildActivity(SearchMapActivity.class, i).setup().get();
	}

	@Test
	public void searchByNameListsChartsAndOffersTheDownload() throws Exception {
		try (TestStore store = new TestStore()) {
			store.reply("/stores/search", ROWS);
			SearchMapActivity search = host();
			((EditText) search.findViewById(ViewIds.searchstring)).setText(" Boston ");
			search.findViewById(ViewIds.search).performClick();
			ListView list = (ListView) search.findViewById(ViewIds.list);
			TestStore.await(() -> list.getAdapter().getCount() == 2);
			Map<String, String> sent = store.params.get(0);
			assertEquals("'Boston'", sent.get("fname"));
			// Country "0" from the intent is sent as USA.
			assertEquals("USA", sent.get("country"));
			// The request carries a signature; only its presence is checked.
			assertNotNull(sent.get("sig"));

			// Row 1 is Salem Harbor, and its confirmation names it.
			shadowOf(list).performItemClick(1);
			Dialog confirm = ShadowDialog.getLatestDialog();
			TextView message = (TextView) confirm.findViewById(android.R.id.message);
			assertEquals("This will download map/data for Salem Harbor. Continue?", message.getText().toString());

			// The reply is replaced, so the next search gets the error.
			store.reply("/stores/search", "<results><error>Too many results</error></results>");
			search.findViewById(ViewIds.search).performClick();
			// Waits for the second request and for a new dialog, distinct from the confirmation,
			// to appear.
			TestStore.await(() -> store.paths.size() == 2 && ShadowDialog.getLatestDialog() != confirm);
			TextView error = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertEquals("Search error: Too many results", error.getText().toString());
		}
	}
}
