package com.example.dungeons;

import android.util.Log;

import milator.storage.CatalogItem;

class InventoryListener implements com.example.a.a.a.j {
	final Dungeons activity;
	private boolean restoreAfter;

	InventoryListener(Dungeons activity, boolean restoreAfter) { 
		this.activity = activity;
		this.restoreAfter = restoreAfter;
	}

	// update the UI and enable asset purchase buttons where appropriate
	@Override
	public void a(com.example.a.a.a.k result, com.example.a.a.a.l inventory) {

		Log.d(Dungeons.TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (this.activity.billingHelper == null)
			return;

		if (result.c()) {
			this.activity.showError("Failed to query inventory: " + result);
			return;
		}

		this.activity.clearOwned();

		Log.d(Dungeons.TAG, "Query inventory was successful.");

		// mark every catalog item that has a valid completed purchase as owned
		int size = this.activity.items.size();

		for (int i = 0; i < size; i++) {
			String sku = ((CatalogItem) this.activity.items.elementAt(i)).sku;

			com.example.a.a.a.m purchase = inventory.a(sku);
			if (purchase != null && this.activity.isPurchaseValid(purchase)) {
				PurchaseState purchaseState = PurchaseState.fromOrdinal(purchase
						.e());
				if (purchaseState == PurchaseState.PURCHASED)
					this.activity.markOwned(sku);
			}
		}
		
		this.activity.refreshOwnedItems();

		// record the purchases in the database off the UI thread
		if (this.restoreAfter) {
			PurchaseRestoreRunnable restore = new PurchaseRestoreRunnable(this, inventory);
			Thread t = new Thread(restore);
			t.start();
		}
		// Allow user to purchase items again
		this.activity.setBuyEnabled(false);
	}
};
