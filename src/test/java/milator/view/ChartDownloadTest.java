/*
 * Exercises chart downloads through MapDownloadService with a local TestStore answering the store
 * endpoints. setUp creates the service and registers its binder, so the activity's bind request
 * reaches that same instance, then opens SearchMapActivity for country "0". confirmDownload starts
 * a download and presses the confirmation's positive button. What follows depends on MapStore's
 * favorites, which these tests use as the activation key: with none a key prompt appears, with
 * "TESTKEY" stored the map file endpoint is queried. Each test starts from a reset app.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import milator.network.MapDownloadService;
import milator.network.TestStore;
import milator.storage.MapStore;

/**
 * Chart downloads through the download service: behind the activation key (the stand-in refuses
 * every key), a download with its parts joined and unzipped, picked up again on resume, and the
 * purchase page for an expired trial.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartDownloadTest {
	/**
	 * Kept so the resume test can pause and resume the same activity instance.
	 */
	private ActivityController<SearchMapActivity> screen;
	private SearchMapActivity activity;
	private MapDownloadService service;

	@Before
	public void setUp() throws Exception {
		TestStore.resetApp();
		Application app = RuntimeEnvironment.getApplication();
		// Created directly so that bindService hands the activity this instance's onBind binder.
		service = Robolectric.buildService(MapDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapDownloadService.class), service.onBind(null));
		Intent i = new Intent(app, SearchMapActivity.class).putExtra("country", "0");
		screen = Robolectric.buildActivity(SearchMapActivity.class, i).setup();
		activity = screen.get();
	}

	/**
	 * Reads an AlertDialog's body text through the platform message view id.
	 */
	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private void confirmDownload(String id, String name) throws InterruptedException {
		activity.startDownloadFile(id, name);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, so the next dialog or request exists when the
		// caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadAsksForTheActivationKeyWhoseRefusalIsShown() throws Exception {
		try (TestStore store = new TestStore()) {
			// The status endpoint answers -1 and a reason line; the toast below reports the
			// entered key as invalid or in use elsewhere.
			store.reply("/stores/get_maps_status/", "-1\nKey not known.\n");
			confirmDownload("US5MA1", "Boston Harbor");
			// no activation key yet: the key prompt comes instead of the download
			android.app.Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("Activation key", shadowOf((AlertDialog) prompt).getTitle().toString());
			((android.widget.EditText) prompt.findViewById(ViewIds.inputKey)).setText("ABCD-1234");
			// button1 submits the entered key; the check completes off the main thread, so the
			// test waits for the toast.
			prompt.findViewById(ViewIds.button1).performClick();
			TestStore.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Key ABCD-1234 is invalid or is in use on a different device.", ShadowToast.getTextOfLatestToast());
			// Only the status check is requested, with the key sent as parameter k, and no map
			// file is fetched after the refusal.
			assertEquals(Arrays.asList("/stores/get_maps_status/"), store.paths);
			assertEquals("ABCD-1234", store.params.get(0).get("k"));
			// No favorite is stored, so the refused key is not kept.
			assertEquals(0, MapStore.getInstance().getFavorites().size());
		}
	}

	@Test
	public void downloadIsPickedUpOnResumeAndTheChartListedUnderSelectChart() throws Exception {
		// The archive holds the chart's resort.xml and its chart file; it is cut into two halves
		// served as 1.part and 2.part, which the downloader must join in order before unzipping.
		byte[] zip = TestStore.zip("resort.xml", "<resort mapkey=\"US5MA1\" minzoom=\"8\" maxzoom=\"16\" lat=\"42.35\" long=\"-71.05\""
				+ " tllat=\"42.4\" tllong=\"-71.1\" brlat=\"42.3\" brlong=\"-71.0\" ext=\"png\" country=\"USA\"/>", "chart.kap", "RNC chart US5MA1");
		byte[] a = Arrays.copyOfRange(zip, 0, zip.length / 2), b = Arrays.copyOfRange(zip, zip.length / 2, zip.length);
		// sts is in seconds; with disableexpiry 864000 (10 days) the chart counts as just synced.
		long now = System.currentTimeMillis() / 1000;
		// Holds back the 2.part reply, keeping the download unfinished while the pause and resume
		// are checked.
		CountDownLatch secondPart = new CountDownLatch(1);
		try (TestStore store = new TestStore()) {
			store.reply("/stores/get_map_file_marine/", p -> {
				switch (p.get("f")) {
				case "map.xml":
					// map.xml names the parts in the order they are joined.
					return ("<maps mapkey=\"US5MA1\" sts=\"" + now + "\" disableexpiry=\"864000\"><part val=\"1.part\"/><part val=\"2.part\"/></maps>").getBytes();
				case "1.part": return a;
				case "2.part":
					try { secondPart.await(); } catch (InterruptedException e) { }
					return b;
				default: return null;
				}
			});
			MapStore.getInstance().addFavorite("TESTKEY"); // the test starts behind the activation key
			confirmDownload("US5MA1", "Boston Harbor");
			// Three requests means map.xml, 1.part and the 2.part request now blocked on the
			// latch.
			TestStore.await(() -> store.paths.size() == 3);
			// the screen goes away and comes back while the second part is on its way
			android.app.Dialog progress = ShadowDialog.getLatestDialog();
			// The downloader is held by the service, so it outlives the pause and resume; its code
			// is asserted as 1 while the second part is held.
			screen.pause().resume();
			assertEquals(1, MapDownloadService.getDownloader().getCode());
			// back on the screen, the running download shows its progress again
			TestStore.await(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Downloading map", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
			// Releasing the latch lets 2.part return, after which the parts are joined and
			// unzipped and the success dialog is shown.
			secondPart.countDown();
			TestStore.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Download Successful!!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			assertEquals("Download Successful!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertTrue(MapStore.getInstance().hasMap("US5MA1"));

			MapnameScreen list = Robolectric.buildActivity(MapnameScreen.class).setup().get();
			// MapnameScreen's list is the first child of the content root; its rows are FormParts
			// whose value is the chart name.
			ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Boston Harbor", ((milator.util.FormPart) rows.getAdapter().getItem(0)).value);
		}
	}

	@Test
	public void expiredTrialOffersThePurchasePage() throws Exception {
		try (TestStore store = new TestStore()) {
			// The reason trial_expired leads to the purchase dialog, and the element's text
			// becomes the dialog's message.
			store.reply("/stores/get_map_file_marine/", "<error reason=\"trial_expired\">Your trial has expired.</error>");
			MapStore.getInstance().addFavorite("TESTKEY");
			confirmDownload("US5MA1", "Boston Harbor");
			TestStore.await(() -> "Purchase required for Download".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Purchase required for Download", shadowOf(d).getTitle().toString());
			assertEquals("Your trial has expired.", message(d));
			// The positive button opens the upgrade page with ACTION_VIEW; only the page's path is
			// checked.
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("/main/upgrade_from_trial/", page.getData().getPath());
		}
	}
}
