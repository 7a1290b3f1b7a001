/*
 * Checks the expiry gates without the network. ExpiredMapDialogs.checkChart judges a Resort from
 * its sync time and expiry span and reports through a callback. SearchMapActivity refuses
 * downloads when a stored subscription has lapsed. check builds a Resort synced a given number of
 * days ago with a given expiry in days, and records the callback's first two arguments in expired
 * and goOn. Both are reset to null before each call, so a callback that never runs shows as null.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import milator.geo.Point;

/** The gates: an expired chart is held back from the map features, an expired season pass from downloads. */
@RunWith(RobolectricTestRunner.class)
public class ChartGatesTest {
	/**
	 * Seconds per day; the expiry span is in seconds while the sync time is in milliseconds, hence
	 * the extra 1000 factor below.
	 */
	private static final long DAY = 86400L;
	private Boolean expired, goOn;

	private SearchMapActivity screen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchMapActivity.class).putExtra("country", "0");
		return Robolectric.buildActivity(SearchMapActivity.class, i).setup().get();
	}

	private void check(SearchMapActivity a, long syncedDaysAgo, long expiryDays) {
		Point p = new Point(42.35, -71.05);
		Resort chart = new Resort("US5MA1", 8, 16, p, p, p, "1", 0, expiryDays * DAY, "png", "USA",
				0, System.currentTimeMillis() - syncedDaysAgo * DAY * 1000, "");
		expired = goOn = null;
		new ExpiredMapDialogs(a, chart, "US5MA1", (e, c, o) -> { expired = e; goOn = c; }).checkChart();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void expiredChartsAreHeldBack() {
		SearchMapActivity a = screen();
		// 2 days into a 10-day span passes the gate, 12 days into 10 holds the chart back with the
		// chart dialog, and 40 days into 30 shows the map dialog and never calls back.
		check(a, 2, 10);
		assertEquals(false, expired);
		assertEquals(true, goOn);

		check(a, 12, 10);
		assertEquals(true, expired);
		assertEquals(false, goOn);
		assertEquals("Old / Expired Chart", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		check(a, 40, 30);
		assertNull(goOn);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Old / Expired Map", shadowOf(d).getTitle().toString());
		// Even after the positive button opens the upgrade page, goOn stays null, so the use of
		// the chart is not resumed.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals("/main/upgrade_from_trial/", page.getData().getPath());
		assertNull(goOn);
	}

	@Test
	public void anExpiredSeasonPassHoldsBackDownloads() throws Exception {
		milator.network.TestStore.resetApp();
		SearchMapActivity a = screen();
		long longAgo = System.currentTimeMillis() / 1000 - 400 * DAY;
		// The subscription was synced 400 days ago with disableexpiry 31536000 s (365 days), so it
		// lapsed 35 days ago.
		String dir = milator.storage.AppSettings.getInstance().getBaseDirAlt();
		java.nio.file.Files.write(java.nio.file.Paths.get(dir, "rcsbus.db"), ("<subscriptions><subscr name=\"usamarine\" sts=\""
				+ longAgo + "\" disableexpiry=\"31536000\"/></subscriptions>").getBytes());
		try {
			a.startDownloadFile("US5MA1", "Boston Harbor");
			shadowOf(android.os.Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("License Expired", shadowOf(d).getTitle().toString());
		} finally {
			// Reset again in finally so the lapsed subscription file is cleared even when the
			// assertion fails.
			milator.network.TestStore.resetApp();
		}
	}
}
