/*
 * Posted through runOnUiThread so the owned set reaches the adapter on the UI thread.
 */
package com.example.dungeons;

class InventoryRefreshRunnable implements Runnable {
	final Dungeons activity;
	InventoryRefreshRunnable(Dungeons activity) { this.activity = activity; }
	@Override
	public void run() {
		this.activity.refreshOwnedItems();
	}
}
