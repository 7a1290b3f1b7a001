/*
 * Turns the purchase history table into a JSON array for display. dumpTransactions opens a
 * database, walks the history cursor row by row, and builds one object per row whose values are
 * all strings. The cursor and database are closed even if building fails. hasPurchaseDatabase only
 * checks whether the database file exists.
 */
package com.example.dungeons;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseJson {
	/**
	 * Any other value, including null, yields "unknown".
	 */
	final public static String stateName(PurchaseState purchaseState) {
		String stateName = "unknown";
		if (purchaseState == PurchaseState.PURCHASED)
			stateName = "purchased";
		else if (purchaseState == PurchaseState.REFUNDED)
			stateName = "refunded";
		else if (purchaseState == PurchaseState.CANCELED)
			stateName = "cancelled";
		return stateName;
	}

	private static JSONArray historyToJson(Cursor cur) {
		JSONArray json = new JSONArray();
		// Starts from the first row, so an empty cursor gives [].
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			json.put(rowToJson(cur));
		}
		return json;
	}

	public static boolean hasPurchaseDatabase(final Context cx) {
		boolean result = false;
		try {
			// Any exception while resolving the path counts as no database.
			final File f = cx.getDatabasePath(PurchaseDatabase.PURCHASE_DB_NAME);
			result = f.exists();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static String dumpTransactions(Context cx) {
		String json = "";
		PurchaseDatabase pdb = new PurchaseDatabase(cx);
		Cursor cur = null;
		try {
			cur = pdb.queryHistory();
			if (cur != null) {
				JSONArray jso = historyToJson(cur);
				json = jso.toString();
			}
		} finally {
			if (cur != null)
				cur.close();
			pdb.close();
		}
		return json;
	}

	/**
	 * Column names become keys. For example, a row with state 2 and purchaseTime 1500 gives
	 * "refunded" and "1500". The literal "_id" matches HISTORY_ORDER_ID, and a null text value
	 * becomes "".
	 */
	private static JSONObject rowToJson(Cursor cur) {
		JSONObject jso = new JSONObject();
		int count = cur.getColumnCount();
		for (int idx = 0; idx < count; idx++) {
			String value = "";
			String name = cur.getColumnName(idx);

			// id, product and payload columns are copied as text; other
			// unknown columns stay empty
			if (name.equals(PurchaseDatabase.HISTORY_PRODUCT_ID)
					|| name.equals("_id")
					|| name.equals(PurchaseDatabase.HISTORY_DEVELOPER_PAYLOAD)) {
				value = cur.getString(idx);
			} else if (name.equals(PurchaseDatabase.HISTORY_PURCHASE_STATE)) {
				PurchaseState purchaseState = PurchaseState.fromOrdinal(cur
						.getInt(idx));
				value = PurchaseJson.stateName(purchaseState);
			} else if (name.equals(PurchaseDatabase.HISTORY_PURCHASE_TIME)) {
				value = "" + cur.getLong(idx);
			}

			if (value == null) {
				value = "";
			}
			try {
				jso.put(name, value);
			} catch (JSONException e) {
			}
		}
		return jso;
	}
}
