/*
 * Wraps a SQLite database with two tables: history holds order rows, and purchased holds a count
 * per product. recordPurchase writes the order to history, recounts that product's PURCHASED and
 * REFUNDED rows, and stores the count in purchased, deleting the row when the count is zero. The
 * constructor opens the writable database at once, so every instance needs close, and callers use
 * short-lived instances on worker threads.
 */
package com.example.dungeons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PurchaseDatabase {
	private static final String PURCHASED_TABLE_NAME = "purchased";
	private static final String HISTORY_TABLE_NAME = "history";
	public static final String PURCHASE_DB_NAME = "purchase.db";
	public static final String PURCHASED_PRODUCT_ID = "_id";
	public static final String PURCHASED_QUANTITY = "quantity";
	public static final String HISTORY_ORDER_ID = "_id";
	public static final String HISTORY_PRODUCT_ID = "productId";
	public static final String HISTORY_PURCHASE_STATE = "state";
	public static final String HISTORY_PURCHASE_TIME = "purchaseTime";
	public static final String HISTORY_DEVELOPER_PAYLOAD = "developerPayload";
	/**
	 * Column order matters, because recordPurchase reads the state with getInt(2), the third entry
	 * here.
	 */
	private static final String[] HISTORY_COLUMNS = new String[] {
	    HISTORY_ORDER_ID, HISTORY_PRODUCT_ID, HISTORY_PURCHASE_STATE,
	    HISTORY_PURCHASE_TIME, HISTORY_DEVELOPER_PAYLOAD };
	private static final String[] PURCHASED_COLUMNS = new String[] {
	    PURCHASED_PRODUCT_ID, PURCHASED_QUANTITY };
	private PurchaseDatabaseHelper helper;
	private SQLiteDatabase database;

	public PurchaseDatabase(final Context context) {
		helper = new PurchaseDatabaseHelper(this, context);
		database = helper.getWritableDatabase();
	}

	/**
	 * A zero count deletes the product's row rather than storing 0. Any other count goes through
	 * replace, which issues an INSERT OR REPLACE.
	 */
	private void saveQuantity(String productId, int quantity) {
		if (quantity == 0) {
			// No more elements, remove it instead
			database.delete(PurchaseDatabase.PURCHASED_TABLE_NAME,
			    PurchaseDatabase.PURCHASED_PRODUCT_ID + "=?",
			    new String[] { productId });
		} else {
			ContentValues values = new ContentValues();
			values.put(PurchaseDatabase.PURCHASED_PRODUCT_ID, productId);
			values.put(PurchaseDatabase.PURCHASED_QUANTITY, quantity);

			database.replace(PurchaseDatabase.PURCHASED_TABLE_NAME,
			    null, values);
		}
	}

	/**
	 * The state is stored as its enum ordinal and read back with PurchaseState.fromOrdinal, so
	 * reordering the enum would change what stored rows mean.
	 */
	private void saveHistory(final String orderId, final String productId,
	    final PurchaseState purchaseState, final long purchaseTime,
	    final String developerPayload) {
		ContentValues values = new ContentValues();
		values.put(PurchaseDatabase.HISTORY_ORDER_ID, orderId);
		values.put(PurchaseDatabase.HISTORY_PRODUCT_ID, productId);
		values.put(PurchaseDatabase.HISTORY_PURCHASE_STATE,
		    purchaseState.ordinal());
		values.put(PurchaseDatabase.HISTORY_PURCHASE_TIME, purchaseTime);
		values.put(PurchaseDatabase.HISTORY_DEVELOPER_PAYLOAD, developerPayload);

		database.replace(PurchaseDatabase.HISTORY_TABLE_NAME, null, values);
	}

	/**
	 * Synchronized on this instance, so two threads sharing one object cannot interleave the write
	 * with the recount. For example, history rows in states PURCHASED, CANCELED and REFUNDED give
	 * 2. A null cursor returns 0 and leaves purchased untouched.
	 */
	public synchronized int recordPurchase(String orderId, String productId,
	    PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		int quantity = 0;
		this.saveHistory(orderId, productId, purchaseState, purchaseTime,
		    developerPayload);
		Cursor cur = database.query(PurchaseDatabase.HISTORY_TABLE_NAME,
		    PurchaseDatabase.HISTORY_COLUMNS, PurchaseDatabase.HISTORY_PRODUCT_ID
		        + "=?", new String[] { productId }, null /* groupBy */, null /* having */,
		    null /* order by */, null /* limit */);
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					PurchaseState state = PurchaseState.fromOrdinal(cur
					    .getInt(2));
					// Refunded entries are counted along with purchased ones, while canceled
					// entries are not.
					if (state == PurchaseState.PURCHASED
					    || state == PurchaseState.REFUNDED) {
						quantity++;
					}
				}
				// store the count of purchased and refunded history entries
				saveQuantity(productId, quantity);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		return quantity;
	}

	public void close() {
		this.helper.close();
	}

	/**
	 * Returns an open cursor over every history row, which the caller must close.
	 */
	public Cursor queryHistory() {
		Cursor c = database.query(PurchaseDatabase.HISTORY_TABLE_NAME,
				PurchaseDatabase.HISTORY_COLUMNS, null,
				null, null, null, null);
		return c;
	}

	/**
	 * Empties both tables but keeps the tables and the database file.
	 */
	public void clearAll() {
		database.execSQL("delete from " + HISTORY_TABLE_NAME);
		database.execSQL("delete from " + PURCHASED_TABLE_NAME);
	}
}
