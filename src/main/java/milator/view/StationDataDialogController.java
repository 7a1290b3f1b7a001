package milator.view;

import android.content.DialogInterface;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.tide.CatalogStore;
import milator.tide.ElementSource;
import milator.tide.PredictionListener;
import milator.tide.PredictionTask;
import milator.tide.StationReading;

/**
 * Drives station data loading with progress dialog 0, error alert 1 and cached-data prompt 2; the
 * dismiss calls in the listeners rely on these ids.
 */
class StationDataDialogController implements PredictionListener {
	ActivityWithBuiltInDialogs activity;
	private TableAdapter callback;
	private StationReading settings;
	private PredictionTask fetchTask = null;
	private DialogInterface.OnClickListener viewCachedYesListener = new ViewCachedYesListener(this);
	private DialogInterface.OnClickListener viewCachedNoListener = new ViewCachedNoListener(this);
	public StationDataDialogController(ActivityWithBuiltInDialogs activity, TableAdapter callback, StationReading settings) {
		this.activity = activity;
		this.callback = callback;
		this.settings = settings;
	}

	/**
	 * If there is cached data asks user if they should view it.
	 */
	final void showCachedDataPrompt(boolean askIfCacheExists) {
		// With askIfCacheExists false the prompt is shown without checking the cache.
		if(askIfCacheExists) {
			CatalogStore store = CatalogStore.getInstance();
			int catalogType = settings.getTypeCode();
			if(!store.hasCache(settings.getName(), catalogType)) {
				return;
			}
		}
		// Only Yes has a listener; choosing it refetches with the prior fetch.
		activity.showYesNo("View Cached Data?", "Would you like to view cached data for this station?", viewCachedYesListener, null);
		activity.showDialog(2);
	}

	/**
	 * Called after the async prediction task finishes. Should be called on UI thread
	 */
	final void handleResult(ElementSource table, boolean fetched, String error, int code) {
		// A failed dismissal is ignored so the result is still handled when the progress dialog is
		// not showing.
		try {
			activity.dismissDialog(0);
		}catch(Exception ex) {
			//Do nothing.	
		}
		// A true flag here takes the error path; onResult passes its fetchFailed value in this
		// position.
		if(fetched) {
			if(code == 2) {
				//The user is on a trial version and has exceeded trial limit.
				String title = "Trial Version Expired";
				String packName = ProductVariant.getPackageName();
				MapStoreClient client = MapStoreClient.getInstance();
				String parsed = client.requestUpgradeFromTrial("", packName);
				ExportException x = new ExportException(activity, title, error, parsed);
				x.show();
				return;
			}
			if(error != null) {
				error = "Error:" + error;
			} else {
				error = "Error:";
			}
			// Closing this alert re-checks the cache and may then offer the cached-data prompt.
			activity.showMessageDialog("Error", error, viewCachedNoListener);
			activity.showDialog(1);
		} else {
			// A successful result with a null table leaves the view unchanged.
			if(table != null) {
				callback.populate(table);
			}
		}
	}

	public boolean cancelFetch() {
		// The reference is cleared after execute(), so a second call does nothing and returns false.
		if(fetchTask != null) {
			fetchTask.execute();
			fetchTask = null;
			return true;
		}
		return false;
	}

	public void startFetch(int mode, boolean usePriorFetch) {
		int catalogType = settings.getTypeCode();
		fetchTask = new PredictionTask(settings.getName(), mode, this, usePriorFetch, catalogType, activity);
		activity.showTaskProgress("Loading", "Fetching station data.....", fetchTask);
		activity.showDialog(0);
		new Thread(fetchTask).start();
	}

	/**
	 * Called on a background thread; posts the result to the UI thread.
	 */
	@Override
	public void onResult(ElementSource table, boolean fetchFailed, String error, int code) {
		//This task is done; drop the reference before the result can start a newer fetch.
		fetchTask = null;
		// handleResult works on dialogs and the table, so it has to run on the UI thread.
		activity.runOnUiThread(new StationDataResultRunnable(this,table, fetchFailed, error, code));
	}
}
