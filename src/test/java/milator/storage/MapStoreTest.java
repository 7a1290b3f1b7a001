package milator.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import milator.network.DownloadListener2;
import milator.network.MapDownloader;
import milator.view.Resort;

/** The installed-chart registry as the downloader fills it and the chart screens read it. */
@RunWith(RobolectricTestRunner.class)
public class MapStoreTest {
	private MapStore store;
	private Activity context;

	@Before
	public void setUp() {
		context = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfo.initialize(context);
		store = MapStore.getInstance();
	}

	/** What a downloaded zip leaves in the map root: the map's own description. */
	private void unzipped(String key) throws Exception {
		String resort = "<resort mapkey=\"" + key + "\" minzoom=\"10\" maxzoom=\"14\" long=\"-70.9\" lat=\"42.3\""
				+ " tllong=\"-71.2\" tllat=\"42.5\" brlong=\"-70.6\" brlat=\"42.1\" version=\"2\" ext=\".png\" country=\"USA\" dt=\"5\"/>";
		write(store.getMapRoot(key, null, false) + "resort.xml", resort.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(String path, byte[] data) throws Exception {
		Files.write(new File(path).toPath(), data);
	}

	/** Finishes a download as MapDownloader does once the zip is unzipped; returns the error reported, or null. */
	private String finishDownload(String key, String name) {
		final String[] error = new String[1];
		new MapDownloader(new DownloadListener2() {
			public void onError(String message, int refcode) { error[0] = message; }
			public void onProgress(String progress) { }
			public void onComplete(String errMessage) { }
			public void onReady() { }
		}, key, name, context).finishDownload(false, "save failed");
		return error[0];
	}

	@Test
	public void downloadedChartIsListedLoadedAndDeletedWithItsFolder() throws Exception {
		unzipped("bos1");
		assertNull(finishDownload("bos1", "Boston & Harbor"));

		assertTrue(Collections.list(store.metadataKeys()).contains("bos1"));
		assertEquals("Boston & Harbor", store.getMetadata("bos1").name);
		assertTrue(store.hasMap("bos1"));
		Resort resort = store.loadMapData("bos1");
		assertEquals(10, resort.getMinZoom());
		assertEquals(14, resort.getMaxZoom());
		assertEquals(42.5, resort.getTopLeftLat(), 1e-9);
		assertEquals(-70.6, resort.getBottomRightLong(), 1e-9);
		assertTrue(resort.containsPoint(42.3, -70.9));
		// no sts from the server: the downloader's default sync date, long past its 10 days
		assertEquals(1333238400000L, resort.getSyncDate());
		assertTrue(resort.isExpired());

		store.deleteMap("bos1");
		assertFalse(new File(store.getDefaultDir("bos1")).exists());
		assertFalse(store.hasMap("bos1"));
		assertFalse(Collections.list(store.metadataKeys()).contains("bos1"));
		assertNull(store.loadMapData("bos1"));
	}

	/** Without the map's description the record cannot be saved: the download fails and the map is removed. */
	@Test
	public void downloadWithoutTheMapDescriptionFailsAndIsRemoved() throws Exception {
		store.getMapRoot("empty1", null, false);
		assertEquals("save failed", finishDownload("empty1", "Empty"));
		assertFalse(new File(store.getDefaultDir("empty1")).exists());
		assertFalse(store.hasMap("empty1"));
	}

	/** The map's feature file, DES-encrypted as the store server sends it, read into the feature table. */
	@Test
	public void featureFileIsDecryptedIntoTheFeatureTable() throws Exception {
		unzipped("feat1");
		String xml = "<FEATURES><FEATURE><ID>0</ID><NAME>Main Channel</NAME><MP_TYPE>0x0A</MP_TYPE>"
				+ "<MDLAYER>ltr_green</MDLAYER><LENGTH>1200.5</LENGTH><NUMSEGMENTS>3</NUMSEGMENTS></FEATURE></FEATURES>";
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ChartK01".getBytes(StandardCharsets.US_ASCII), "DES"));
		write(store.getResortMapFile("feat1"), des.doFinal(xml.getBytes(StandardCharsets.UTF_8)));

		FeatureTable table = MapFileReader.getInstance().load("feat1");
		TrackInfo feature = table.getFeature(0);
		assertEquals("Main Channel", feature.getName());
		assertEquals(FeatureTable.TYPE_GREEN, feature.getType());
		assertEquals(1200.5, feature.getLength(), 1e-9);
		assertEquals(3, feature.getSegmentCount());
	}
}
