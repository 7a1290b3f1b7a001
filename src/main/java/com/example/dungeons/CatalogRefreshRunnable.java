/*
 * Runs on the UI thread once a catalog download ends. It clears the loader's pending fetch and
 * closes the progress dialog. It then either reloads items from the newly written file or shows
 * the error text gathered during the download.
 */
package com.example.dungeons;

import android.content.DialogInterface;

import milator.network.VerifyResult;

class CatalogRefreshRunnable implements Runnable {
	final CatalogLoader owner;
	VerifyResult result;
  
	public CatalogRefreshRunnable(CatalogLoader owner, VerifyResult result) { 
		this.owner = owner;
		this.result = result; 
	}
  
	@Override
	public void run() {
		this.owner.fetchTask = null;
		try {
			this.owner.activity.dismissDialog(0);
		} catch (Exception e) {
			// ignore
		}
		// Passing true skips the in-memory selection, so the file just written by onResponse is
		// parsed again.
		if (result.success) this.owner.loadItems(true); else {
			String msg = "Error occured while refresing the map list." + result.message;
			this.owner.activity.showMessageDialog("Error", msg, (DialogInterface.OnClickListener)null);
			this.owner.activity.showDialog(1);
		}
	}
}
