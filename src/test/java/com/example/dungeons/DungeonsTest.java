/*
 * Drives the purchase screen under Robolectric against a TestStore serving a one-item catalog. It
 * waits until the screen is ready, then buys and checks the refusal. Earlier test state is reset
 * first, and try-with-resources closes the store.
 */
package com.example.dungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import milator.network.TestStore;
import milator.view.ViewIds;

/** The purchase screen: the store's item catalogue, then a purchase that the unpaid billing helper refuses. */
@RunWith(RobolectricTestRunner.class)
public class DungeonsTest {
	@Before
	public void forgetEarlierTests() throws Exception {
		TestStore.resetApp();
	}

	@Test
	public void catalogueLoadsAndTheUnpaidPurchaseFailsWithNothingRecorded() throws Exception {
		try (TestStore store = new TestStore()) {
			// Only a request whose f parameter is catalog.xml gets the catalog bytes; any other
			// file gets null.
			store.reply("/stores/get_static_file/", p -> "catalog.xml".equals(p.get("f"))
					? "<catalog><item sku=\"usa_folio\" managed=\"1\">USA Folio</item></catalog>".getBytes() : null);
			Dungeons screen = Robolectric.buildActivity(Dungeons.class).setup().get();
			Spinner items = (Spinner) screen.findViewById(ViewIds.item_choices);
			Button buy = (Button) screen.findViewById(ViewIds.buy_button);
			// Loading is asynchronous, so await polls until the adapter holds the one item and the
			// button is enabled.
			TestStore.await(() -> items.getAdapter().getCount() == 1 && buy.isEnabled());
			assertEquals(1, items.getAdapter().getCount());
			assertTrue(buy.isEnabled());

			items.setSelection(0);
			screen.onItemSelected(items, null, 0, 0);
			buy.performClick();
			TestStore.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
			assertTrue(message, message.startsWith("Error: Error purchasing:"));
			// The failure leaves the button enabled, so the user can try again.
			assertTrue(buy.isEnabled());
			PurchaseDatabase db = new PurchaseDatabase(screen);
			// An empty history cursor shows the refused purchase wrote no row.
			assertFalse(db.queryHistory().moveToFirst());
			db.close();
		}
	}
}
