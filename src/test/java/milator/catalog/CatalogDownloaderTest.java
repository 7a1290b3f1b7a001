package milator.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.network.TestStore;
import milator.storage.DeviceInfo;
import milator.util.FormPart;

/** The RNC catalogue: Refresh fetches the region's catalogue zip and unpacks it; groups and charts with scale load from it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogDownloaderTest {
	private Boolean failed;
	private String message;
	private Vector rows;

	private Vector load(String file) {
		rows = null;
		new CatalogLoader(0, file, (type, results, error, msg) -> rows = error ? null : results).run();
		return rows;
	}

	@Test
	public void refreshUnpacksTheCatalogueOfGroupsAndChartsWithScale() throws Exception {
		TestStore.resetApp();
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		try (TestStore store = new TestStore()) {
			store.reply("/stores/get_static_file/", TestStore.zip(
					"top.top", "key,label\nharbours.maps\nHarbours\neast.grp\nEast Coast\n",
					"harbours.maps", "id,name,scale\nUS5MA1\nBoston Harbor\n80000\nUS5MA3\nBad row\nn/a\nUS5MA2\nSalem\n20000\n"));
			new CatalogDownloader(0, (f, m) -> { failed = f; message = m; }).run();
			assertFalse(message, failed);
			assertEquals("usacatalog.zip", store.params.get(0).get("f"));
			assertFalse(new File(CatalogPaths.getInstance().directoryFor(0), "tmp.zip").exists());

			Vector groups = load("top.top");
			assertEquals(2, groups.size());
			FormPart first = (FormPart) groups.elementAt(0);
			assertEquals("harbours.maps Harbours", first.name + " " + first.value);

			Vector charts = load("harbours.maps");
			assertEquals(2, charts.size());
			ScaleEntry salem = (ScaleEntry) charts.elementAt(1);
			assertEquals("US5MA2 Salem 20000.0", salem.getName() + " " + salem.getDescription() + " " + salem.getValue());

			store.reply("/stores/get_static_file/", p -> null);
			new CatalogDownloader(0, (f, m) -> { failed = f; message = m; }).run();
			assertTrue(failed);
		}
	}
}
