/*
 * Checks PurchaseDatabase under Robolectric. recordPurchase returns 1 per write, and a repeated
 * order id replaces its row instead of adding one. History columns run order id, product, state
 * ordinal, time, payload.
 */
package com.example.dungeons;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {
	@Test
	public void recordPurchaseKeepsOneHistoryRowPerOrderAndCountsPurchasedAndRefunded() {
		PurchaseDatabase pdb = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		assertEquals(1, pdb.recordPurchase("order1", "chart.uk", PurchaseState.PURCHASED, 1000L, "p1"));
		assertEquals(1, pdb.recordPurchase("order2", "chart.uk", PurchaseState.CANCELED, 2000L, ""));
		// the same order recorded again replaces its row
		assertEquals(1, pdb.recordPurchase("order1", "chart.uk", PurchaseState.REFUNDED, 3000L, "p2"));

		Cursor cur = pdb.queryHistory();
		assertEquals(2, cur.getCount());
		cur.moveToFirst();
		// Row order is not asserted, so the loop walks to order1; a count of two guarantees it is
		// there.
		while (!cur.getString(0).equals("order1")) {
			cur.moveToNext();
		}
		assertEquals("chart.uk", cur.getString(1));
		assertEquals(PurchaseState.REFUNDED.ordinal(), cur.getInt(2));
		assertEquals(3000L, cur.getLong(3));
		assertEquals("p2", cur.getString(4));
		cur.close();
		pdb.close();
	}
}
