package com.example.dungeons;

import android.content.DialogInterface;
import android.widget.Button;

import java.util.Vector;

import milator.network.FetchQueue;
import milator.network.RequestCallback;
import milator.network.VerifyResult;
import milator.storage.CatalogListener;
import milator.storage.CatalogParser;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;
import milator.util.Task;

// loads catalog list from server or disk and displays it in the dropdown
public class CatalogLoader implements CatalogListener, RequestCallback {
	private VerifyResult fetcher = null;
	FetchQueue fetchTask = null;
	private Task cancelListener = new RefreshCancelListener(this);
    Dungeons activity;
	public CatalogLoader(Dungeons activity) {
        this.activity = activity;
        fetcher = null;
        fetchTask = null;
    }

	final void loadItems(final boolean tryRefresh) {
		// reuse the list in memory, else load it from the catalog file on disk
		Vector selection = MapStore.getInstance().getSelection();
		if (selection != null && !tryRefresh)
			// already set before, just reuse
			this.activity.setItems(selection);
		else {
			// we will try to load it from storage file
			String fileUrl = MapStoreClient.getInstance().getCatalogFilePath(this.activity);
			boolean exists = FileUtil.exists2(fileUrl);
			if (exists) {
				this.activity.showProgress("Loading from disk.", "Please wait while we load the list of available items from file...");
				this.activity.showDialog(3);
				CatalogParser xml = new CatalogParser(fileUrl, this);
				Thread t = new Thread(xml);
				t.start();
			} else {
				// no storage file yet, do nothing. User can manually click refresh
				this.activity.setRefreshVisibility(Button.VISIBLE);
			}
		}
	}

	final void onCatalogLoaded2(boolean suc, Vector items, String error) {
		try {
			this.activity.dismissDialog(3);
		} catch (Exception e) {
		}
		if (suc) {
			// hide the refresh button when map list is available
			if (items != null) {
				activity.setRefreshVisibility(Button.GONE);
				// item has been loaded, now set it
				MapStore.getInstance().setSelection(items);
				this.activity.setItems(items);
				this.activity.startSetup();
			}
		} else {
			// set error message
			this.activity.showMessageDialog("Error", error, (DialogInterface.OnClickListener)null);
			this.activity.showDialog(1);
		}
	}

	final boolean cancelRequest() {
		boolean handled = false;
		if (fetchTask != null) {
			// we shall cancel it
			fetchTask.execute();
			fetchTask = null;
			handled = true;
		}
		try {
			this.activity.dismissDialog(0);
		} catch (Exception e) {
			// ignore
		}
		return handled;
	}

	private void postRefreshResult() {
		CatalogRefreshRunnable completeTask = new CatalogRefreshRunnable(
		    this, this.fetcher);
		this.activity.runOnUiThread(completeTask);
	}

	public void refreshCatalog() {
		String catalogFileUrl = MapStoreClient.getInstance().fetchCatalogXml();
		this.activity.showTaskProgress("Refreshing catalog list.",
				"Please wait while we refresh the list of available items...",
				cancelListener);
		this.activity.showDialog(0);
		fetchTask = new FetchQueue(this);

		fetcher = new VerifyResult();
		fetchTask.enqueueUrl(fetcher, catalogFileUrl);
		Thread fetcherThread = new Thread(this.fetchTask);
		fetcherThread.start();
	}

	@Override
	public void onResponse(Object caller, String fileUrl, String data,
			boolean networkError, String error) {
		VerifyResult vr = (VerifyResult) caller;
		// success only if the download worked and the file could be written
		// to local storage
		if (networkError) {
			vr.success = false;
			vr.message += error;
		} else {
			vr.success = true;
			String f = MapStoreClient.getInstance().getCatalogFilePath(this.activity);
			try {
				FileUtil.writeText(f, data);
			} catch (Exception ex) {
				vr.success = false;
				vr.message += "Error writing catalog file to disk: "
						+ ex.toString() + "  +fileurl=" + f;
			}
		}
	}

	@Override
	public void onCatalogLoaded(boolean suc, Vector xml, String error) {
		CatalogResultRunnable complete = new CatalogResultRunnable(
		    this, suc, xml, error);
		this.activity.runOnUiThread(complete);
	}

	@Override
	public void onError(String error) {
		fetcher.success = false;
		fetcher.message += error;
		postRefreshResult();
	}

	@Override
	public void onDone() {
		postRefreshResult();
	}

	public void showRefreshButton() {
		this.activity.setRefreshVisibility(Button.VISIBLE);
	}
}
