/*
 * Drives an in-app purchase screen where a spinner lists catalog items and the buy button starts a
 * purchase through billingHelper. Menu entries refresh the catalog and restore transactions; in
 * debug mode they also show or clear the local purchase database. onCreate builds the views and
 * helper, then starts a catalog refresh, and CatalogLoader later calls setItems and startSetup,
 * which leads to an inventory query. Listener classes call back here to mark owned SKUs, and that
 * set is pushed to the adapter so owned managed items show as disabled. The items vector is also
 * read by worker threads that record purchases.
 */
package com.example.dungeons;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import milator.storage.CatalogItem;
import milator.storage.ProductVariant;
import milator.util.FileUtil;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.LayoutIds;
import milator.view.ViewIds;

public class Dungeons extends ActivityWithBuiltInDialogs
		implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	// Debug tag, for logging
	static final String TAG = "InAppBilling";

	// The helper object
	com.example.a.a.a.d billingHelper;

	private ItemAdapter adapter;
	private Spinner itemSpinner;
	private TextView logView;

	private Button buyButton;
	private Button refreshButton;
	private Button payloadEditButton;

	/**
	 * Holds CatalogItem objects whose positions match the spinner rows, so onItemSelected and the
	 * listeners index it directly; setItems replaces it whole.
	 */
	Vector items;

	private String selectedSku;
	private String selectedTitle;

	/**
	 * One listener is reused for every purchase flow started from onClick.
	 */
	com.example.a.a.a.h purchaseListener = new PurchaseListener(
			this);

	/**
	 * Writes only when the purchase is non-null, passes isPurchaseValid, and
	 * PurchaseState.fromOrdinal of e() gives PURCHASED; anything else is skipped. Called from
	 * worker threads with a database that the caller opens and closes.
	 */
	void recordPurchase(final PurchaseDatabase pdb, final com.example.a.a.a.m purchase) {
		if (purchase != null && isPurchaseValid(purchase)) {
			final PurchaseState purchaseState = PurchaseState.fromOrdinal(purchase
					.e());
			if (purchaseState == PurchaseState.PURCHASED) {
				final String orderId = purchase.b();
				final String productId = purchase.c();
				final long purchaseTime = purchase.d();
				final String devPayload = purchase
						.f();
				pdb.recordPurchase(orderId, productId, purchaseState,
						purchaseTime, devPayload);
			}
		}
	}

	// ------------------------------------------------------------
	// Inventory management

	private Set ownedSkus = new HashSet();

	/**
	 * Adds to the set that refreshOwnedItems hands to the adapter; adding a SKU twice has no
	 * effect.
	 */
	void markOwned(final String sku) {
		ownedSkus.add(sku);
	}

	/**
	 * Called before each inventory pass, so SKUs no longer returned as purchased drop out.
	 */
	final void clearOwned() {
		ownedSkus.clear();
	}

	/**
	 * Hands the adapter this same set object, not a copy, so later markOwned calls show up after
	 * the adapter's next redraw.
	 */
	final void refreshOwnedItems() {
		adapter.setOwned(ownedSkus);
	}

	/**
	 * For callers on worker threads, such as PurchaseSaveRunnable, since Android views may only be
	 * touched from the UI thread.
	 */
	final void scheduleOwnedRefresh() {
		runOnUiThread(new InventoryRefreshRunnable(this));
	}

	/**
	 * Must run after setContentView and after items is created, because the adapter enumerates
	 * items in its constructor. The refresh button starts hidden, and payload editing starts
	 * disabled and hidden.
	 */
	private void initViews() {
		logView = (TextView) findViewById(ViewIds.log);
		refreshButton = (Button) findViewById(ViewIds.refresh_item_list);
		setRefreshVisibility(Button.GONE);
		refreshButton.setOnClickListener(this);

		buyButton = (Button) findViewById(ViewIds.buy_button);
		// Passing true disables the button; InventoryListener passes false to enable it once the
		// inventory query succeeds.
		setBuyEnabled(true);
		buyButton.setOnClickListener(this);

		payloadEditButton = (Button) findViewById(ViewIds.payload_edit_button);
		payloadEditButton.setEnabled(false);
		payloadEditButton.setVisibility(Button.GONE);
		payloadEditButton.setOnClickListener(this);

		itemSpinner = (Spinner) findViewById(ViewIds.item_choices);
		adapter = new ItemAdapter(this, items);
		itemSpinner.setAdapter(adapter);
		itemSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Clears both purchase tables on a new thread, keeping the database work off the UI thread.
	 */
	private void clearHistoryAsync() {
		Runnable preparePurchaseDatabaseRunnable = new HistoryClearRunnable(
				this);
		new Thread(preparePurchaseDatabaseRunnable).start();
	}

	/**
	 * Each refresh builds a fresh CatalogLoader, so the cancel action on the dialog reaches only
	 * the loader that opened it.
	 */
	private void refreshCatalog() {
		CatalogLoader loader = new CatalogLoader(this);
		loader.refreshCatalog();
	}

	/**
	 * The alert shows a JSON dump of the history table, or a fixed note when no database file
	 * exists yet.
	 */
	private void showTransactionTable() {
		String msg = "Transaction table:";
		if (PurchaseJson.hasPurchaseDatabase(this))
			msg += PurchaseJson.dumpTransactions(this);
		else
			msg += "No in app purchases exist.";
		showError(msg);
	}

	/**
	 * Restore path: queryInventory(true) sets the listener's restore flag, so purchases found in
	 * the inventory are written to the database.
	 */
	private void purchaseIfBillingAvailable() {
		if (isBuyEnabled()) {
			reloadInventory();
		} else {
			showError("Can't make purchases. The Market billing service is not available at this time.  You can continue to use this app but you won't be able to make purchases.");
		}
	}

	// Sets the current list of items that will be selectable in the spinner
	public void setItems(Vector newItems) {
		// The adapter keeps this same vector, so the activity and the adapter index one shared
		// list.
		items = newItems;
		adapter.replaceItems(items);
	}

	// Returns whether or not the purchase payload should be treated as valid.
	boolean isPurchaseValid(com.example.a.a.a.m purchase) {
		String payload = purchase.f();
		return true;
	}

	private boolean isBuyEnabled() {
		// The button's enabled state doubles as the flag for whether buying is allowed; this is
		// false before initViews creates the button.
		return (buyButton != null && buyButton.isEnabled());
	}

	public void setRefreshVisibility(int vis) {
		refreshButton.setVisibility(vis);
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.b();
			// Clearing the field lets SetupListener, InventoryListener and PurchaseListener detect
			// a destroyed activity and return early on late callbacks.
			billingHelper = null;
		}
	}

	void showError(final String text) {
		Log.e(TAG, "**** TrivialDrive Error: " + text);
		showAlert("Error: " + text);
	}

	/**
	 * Collects every catalog SKU in spinner order and passes the list along with an
	 * InventoryListener. isRefresh becomes that listener's restore flag, and an empty catalog
	 * yields an empty list.
	 */
	void queryInventory(final boolean isRefresh) {
		// Query the inventory for every item in the catalog.
		int itemCount = items.size();
		List<String> moreItemSkus = new ArrayList<String>();
		for (int i = 0; i < itemCount; ++i) {
			CatalogItem current = (CatalogItem) items.elementAt(i);
			moreItemSkus.add(current.sku);
		}
		Log.d(TAG, "Setup successful. Querying inventory.");
		billingHelper.a(true, moreItemSkus,
				new InventoryListener(this, isRefresh));
	}

	void showAlert(final String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);

		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// true disables the buy button while billing work is in progress
	void setBuyEnabled(boolean enable) {
		// Does nothing before initViews has created the button.
		if (buyButton != null) {
			if (enable) {
				buyButton.setEnabled(false);
				return;
			}
			buyButton.setEnabled(true);
		}
	}

	/**
	 * Called on the UI thread after a catalog loads, and disables buying first. If
	 * billingHelper.a() returns true, it queries the inventory at once; otherwise it hands over a
	 * SetupListener, which queries the inventory on success.
	 */
	void startSetup() {
		setBuyEnabled(true);
		if (billingHelper != null && billingHelper.a()) {
			queryInventory(false);
			return;
		}

		Log.d(TAG, "Starting setup.");
		billingHelper.a(new SetupListener(this));
	}

	void reloadInventory() {
		queryInventory(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.inapp);
		// Must exist before initViews, because ItemAdapter enumerates it in its constructor.
		items = new Vector();
		initViews();

		String base64EncodedPublicKey = ProductVariant.getPublicKey();

		// Sanity check that a real public key has been configured
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		billingHelper = new com.example.a.a.a.d(
				this,
				base64EncodedPublicKey);

		// enable debug logging
		billingHelper.a(true);

		loadCatalogOnStart();
	}

	/**
	 * Shows the refresh button first so the user can retry after a failure; onCatalogLoaded2 hides
	 * it again once items arrive.
	 */
	void loadCatalogOnStart() {
		CatalogLoader loader = new CatalogLoader(this);
		loader.showRefreshButton();
		loader.refreshCatalog();
	}

	protected boolean onHomeSelected() {
		return finishActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Results go to the helper first, and the base class gets them only when a(...) returns
		// false. With no helper, the result is not passed on.
		if (billingHelper != null) {
			if (!billingHelper.a(requestCode, resultCode,
					data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == buyButton) {
			if (!isBuyEnabled()) {
				showError("Can't make purchases. The Market billing service is not available at this time.  You can continue to use this app but you won't be able to make purchases.");
				return;
			}
			// A null or empty SKU means no row has been selected yet, for example before any
			// catalog has loaded.
			if (selectedSku == null || selectedSku.equals("")) {
				showError("Please select a valid item for purchase.");
			} else {
				// Passing true disables the button while the purchase flow runs; PurchaseListener
				// enables it again when the flow ends.
				setBuyEnabled(true);
				// launch the purchase UI flow.
				// We will be notified of completion via
				// purchaseListener
				String payload = "";
				billingHelper.a(this, selectedSku, 10001,
						purchaseListener, payload);
			}
		} else if (arg0 == payloadEditButton) {

			// Handle "Change payload" button
			// Not wired up at present
		} else if (arg0 == refreshButton) {
			// Handle "Refresh catalog" button
			refreshCatalog();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		String txRestore = "Restore Transactions";
		String txRefresh = "Refresh Catalog";
		String history = "Test History";
		String clearDb = "Clear Database";
		// Item ids 0 to 3 match the cases in onOptionsItemSelected; ids 2 and 3 are added only
		// when FileUtil.debugMode is set.
		int offset = 0;
		menu.add(offset, 0, offset, txRefresh);
		menu.add(offset, 1, offset, txRestore);
		if (FileUtil.debugMode)
			menu.add(offset, 2, offset, history);
		if (FileUtil.debugMode)
			menu.add(offset, 3, offset, clearDb);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		// Ids without a case return false, marking the selection as unhandled.
		switch (item.getItemId()) {
		case (android.R.id.home):
			handled = onHomeSelected();
			break;
		case 0:
			refreshCatalog();
			break;
		case 1:
			purchaseIfBillingAvailable();
			break;
		case (2):
			showTransactionTable();
			break;
		case 3:
			clearHistoryAsync();
			break;
		case 9999:
			handled = openHome(this);
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	@Override
	public void onItemSelected(final AdapterView arg0, final View arg1,
			final int position, final long id) {
		// The position indexes items directly, which relies on the adapter holding the same vector
		// in the same order.
		CatalogItem item = (CatalogItem) items.elementAt(position);
		selectedTitle = item.name;
		selectedSku = item.sku;
	}

	@Override
	public void onNothingSelected(final AdapterView arg0) {
	}

}
