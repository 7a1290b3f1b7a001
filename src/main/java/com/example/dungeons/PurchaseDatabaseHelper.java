package com.example.dungeons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// opens purchase.db for PurchaseDatabase, creating its history and purchased tables
class PurchaseDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	PurchaseDatabaseHelper(PurchaseDatabase purchaseDatabase, Context context) {
		super(context, PurchaseDatabase.PURCHASE_DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// one row per order, replaced when the same order is recorded again
		db.execSQL("CREATE TABLE history ("
				+ PurchaseDatabase.HISTORY_ORDER_ID + " TEXT PRIMARY KEY, "
				+ PurchaseDatabase.HISTORY_PRODUCT_ID + " TEXT, "
				+ PurchaseDatabase.HISTORY_PURCHASE_STATE + " INTEGER, "
				+ PurchaseDatabase.HISTORY_PURCHASE_TIME + " INTEGER, "
				+ PurchaseDatabase.HISTORY_DEVELOPER_PAYLOAD + " TEXT)");
		// one row per product, replaced when its quantity changes
		db.execSQL("CREATE TABLE purchased ("
				+ PurchaseDatabase.PURCHASED_PRODUCT_ID + " TEXT PRIMARY KEY, "
				+ PurchaseDatabase.PURCHASED_QUANTITY + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only one
	}
}
