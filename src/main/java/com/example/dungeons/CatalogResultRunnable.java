/*
 * Carries a parse result from the parser thread to the UI thread, where run passes it unchanged to
 * the loader's onCatalogLoaded2.
 */
package com.example.dungeons;

import java.util.Vector;

class CatalogResultRunnable implements Runnable {
	final CatalogLoader owner;
	boolean success;
	Vector items;
	String error;
	CatalogResultRunnable(CatalogLoader owner, boolean success, Vector items, String error) {
		this.owner = owner;
		this.success = success;
		this.items = items;
		this.error = error;
	}
	@Override
	public void run() {
		this.owner.onCatalogLoaded2(success, items, error);
	}
}
