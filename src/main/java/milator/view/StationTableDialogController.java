package milator.view;

import android.content.DialogInterface;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.tide.CatalogStore;
import milator.tide.LoaderListener;
import milator.tide.PredictionLoader;
import milator.tide.StationReading;
import milator.tide.StationSource;

/**
 * Same flow as StationDataDialogController, for height tables: progress dialog 0, error alert 1
 * and cached-data prompt 2.
 */
class StationTableDialogController implements LoaderListener {
	ActivityWithBuiltInDialogs activity;
	private HeightTableAdapter callback;
	private StationReading settings;
	private PredictionLoader fetchTask = null;
	private Thread fetchThread = null;
	private DialogInterface.OnClickListener viewCachedYesListener = new ViewCachedYesListener2(this);
	private DialogInterface.OnClickListener viewCachedNoListener = new ViewCachedNoListener2(this);
	public StationTableDialogController(ActivityWithBuiltInDialogs activity, HeightTableAdapter callback, StationReading settings) {
		this.activity = activity;
		this.callback = callback;
		this.settings = settings;
	}
	
	
	/**
	 * If there is cached data asks user if they should view it.
	 */
	final void showCachedDataPrompt(boolean askIfCacheExists) {
		boolean show = true;
		if(askIfCacheExists) {
			CatalogStore store = CatalogStore.getInstance();
			// The cache check always uses catalog type 0, whatever the station's type code.
			if(!store.hasCache(settings.getName(), 0)) {
				show = false;
			}
		}
		// With askIfCacheExists false the prompt always shows.
		if(show) {
			activity.showYesNo("View Cached Data?", "Would you like to view cached data for this station?", viewCachedYesListener, null);
			activity.showDialog(2);
		}
	}
	
	/**
	 * Called after the async prediction task finishes. Should be called on ui thread.
	 */
	final void handleResult(StationSource list, boolean fetchFailed, String error, int code) {
		// A failed dismissal is ignored so the result is still handled when the progress dialog is
		// not showing.
		try {
			activity.dismissDialog(0);
		}catch(Exception ex) {
			//Do nothing.	
		}
		if(fetchFailed) {
			// This branch shows the upgrade dialog instead of the error alert and then returns.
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
			// Closing this alert re-checks the cache and may offer the cached-data prompt.
			activity.showMessageDialog("Error", error, viewCachedNoListener);
			activity.showDialog(1);
		} else {
			// A successful fetch with a null list leaves the table unchanged.
			if(list != null) {
				callback.loadStations(list);
			}
		}
	}
	
	public boolean cancelFetch() {
		// The reference is cleared after execute(), so repeated calls do nothing and return false.
		if(fetchTask != null) {
			fetchTask.execute();
			fetchTask = null;
			return true;
		}
		return false;
	}
	
	public synchronized void startFetch(int mode, boolean usePriorFetch) {
		fetchTask = new PredictionLoader(settings.getName(), mode, this, usePriorFetch, activity);
		activity.showTaskProgress("Loading", "Fetching station data.....", fetchTask);
		activity.showDialog(0);
		fetchThread = new Thread(fetchTask);
		fetchThread.start();
	}
	
	/**
	 * Called on a background thread; posts the result to the ui thread.
	 */
	@Override
	public void onResult(StationSource list, boolean fetchFailed, String error, int code) {
		// handleResult works on dialogs and the adapter, so it has to run on the UI thread.
		activity.runOnUiThread(new StationTableResultRunnable(this, list, fetchFailed, error, code));
		//This task is done; drop the reference.
		synchronized(this) {
			if(Thread.currentThread() == fetchThread) {
				fetchTask = null;
			}
		}
	}
}
