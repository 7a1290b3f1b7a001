/*
 * Drives chart downloads from an activity's dialogs. It builds a single, bulk or capped chart
 * list, asks for confirmation, starts and binds MapDownloadService, and turns the service's
 * progress, error and completion callbacks into dialogs on the UI thread. On the Playbook family
 * with no favorites, downloads wait for an activation key that KeyVerifier checks on a worker
 * thread. The dialog ids used are 0 for progress, 1 for messages, 2 for yes/no and 4 for the
 * activation key. Static fields carry bulk settings and leftover charts across instances, so a
 * fresh ChartDownloader can resume them.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.MapStore;
import milator.storage.ProductVariant;
import milator.network.DownloadListener2;
import milator.network.KeyVerifier;
import milator.network.MapDownloadService;
import milator.network.VerifyCallback;
import milator.util.DateUtil;
import milator.util.FormPart;
import milator.util.Slot;
import milator.util.Task;

public class ChartDownloader implements VerifyCallback, DownloadListener2 {
	/**
	 * These are the settings of the last queueDownloads call, kept static so downloadRemaining can
	 * repeat them. A maxCharts of -1 means no cap.
	 */
	private static boolean skipExisting = true;
	private static int maxCharts = -1;
	/**
	 * Holds the charts held back by the cap in queueDownloads. It is shared by all instances.
	 */
	static Vector remainingCharts = null;
	
	/**
	 * Charts handed to the service once a bind with action 0 connects.
	 */
	Vector pendingCharts = null;
	/**
	 * Charts kept while an activation key is checked; onVerifyComplete restarts them when the key
	 * is verified.
	 */
	private Vector pendingAfterActivation = null;
	ActivityWithBuiltInDialogs activity = null;
	/**
	 * Read by DownloadServiceConnection on connect: 0 starts pendingCharts, and 1 only attaches.
	 */
	short bindAction = -1;
	MapDownloadService downloadService = null;
	private boolean bound = false;
	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);
	private Task downloadCallback = new DownloadCompletionCallback(this);
	StringCallback activationKeyHandler = new ActivationKeyHandler(this);
	private KeyVerifier activationVerifier = null;
	private Task verifyCallback = new VerifyCancelCallback(this);
	OnClickListener afterDownloadListener = new AfterDownloadListener(this);
	Vector bulkCharts = null;
	private OnClickListener bulkConfirmListener = new BulkDownloadConfirmListener(this);
	
	OnClickListener purchaseListener = new PurchaseMapListener(this);
	
	public ChartDownloader(ActivityWithBuiltInDialogs activity) {
		this.activity = activity;
	}

	private void showStatus(final String status, final boolean isDownloadError, final boolean isFinalStep, final int resultCode) {
		DownloadStatusRunnable dn = new DownloadStatusRunnable(this, status, isDownloadError, isFinalStep, resultCode);
		activity.runOnUiThread(dn);
	}
	
	void startDownloads(Vector chartVector) {
		if (chartVector==null || chartVector.size()==0) return;
		pendingAfterActivation = null;
		Vector favorites = MapStore.getInstance().getFavorites();
		boolean favoritesNotSelected = favorites==null || favorites.size() == 0;
		boolean playbookBuild = ProductVariant.isPlaybookFamily();

		if (favoritesNotSelected && playbookBuild) {
			// keep the charts until the activation key has been verified
			pendingAfterActivation = chartVector;
			showActivationKeyDialog();
		} else {
			pendingCharts = chartVector;
			// The service is started as well as bound, so it outlives the unbind; stopDownload
			// therefore both unbinds and stops it.
			activity.startService(new Intent(this.activity, MapDownloadService.class));
			bindDownloadService((short) 0);
		}
	}
	
	// action 0 starts the pending downloads once bound, action 1 only attaches to a running download
	private void bindDownloadService(short action) {
		this.bindAction = action;

		// OR-ing keeps bound true if an earlier bind succeeded, so unbindDownloadService still
		// releases that bind.
		bound |= activity.bindService(new Intent(this.activity, MapDownloadService.class), 
				 serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	void stopDownload(boolean failedDownload) {
		if (failedDownload) {
			// download aborted, so cancel it
			if (this.downloadService != null) {
				// Reached from the progress dialog's cancel through DownloadCompletionCallback. It
				// calls execute only when a service is connected.
				this.downloadService.execute();
			}
		} else {
			// downloader completed, so no need for cancel, just stop downloader
			MapDownloadService.stopDownloader();
		}

		unbindDownloadService();
		activity.stopService(new Intent(activity, MapDownloadService.class));
	}
	
	void downloadSingleChart(String chartId, String chartName) {
		Vector cv = new Vector();
		cv.addElement(new FormPart(chartId, chartName));
		startDownloads(cv);
	}
	
	void showDownloadProgress(boolean isProgress) {
		try {
			activity.showTaskProgress("Downloading map", "Please wait while map is downloaded.....", 
					this.downloadCallback);
			activity.showDialog(0);
		} catch (Exception ex) {
		}
	}
	
	void verifyActivationKey(String key) {
		// A null or empty key only shows a toast, and the activation dialog stays open.
		if (key==null || key.equals("")) {
			Toast.makeText( activity, "Please enter a activation key and click Ok.", Toast.LENGTH_LONG).show();
		} else {
			// verifyCallback becomes the progress dialog's task, so cancelling that dialog leads
			// to cancelVerification(false).
			activity.showTaskProgress("Verifying activation code.", "Please wait while we verify the activation code...", 
					verifyCallback);
			activity.showDialog(0);
			final MapStore store=MapStore.getInstance();
			activationVerifier = new KeyVerifier(store, key, this);
			
			// KeyVerifier runs off the UI thread, and its result comes back through onVerified.
			Thread verifyThread = new Thread(activationVerifier);
			verifyThread.start();			
		}
	}

	void cancelVerification(boolean closedOnExit) {
		// This acts only while a check is outstanding. Nulling activationVerifier makes a second
		// cancel do nothing.
		if (activationVerifier != null) {
			activationVerifier.execute();
			activationVerifier = null;
			try {
				final int PROGRESS = 0;
				activity.dismissDialog(PROGRESS);
			} catch (Exception ex) {
				//ignore
			}

			try {
				final int ACTIVATION_CODE = 4;
				activity.dismissDialog(ACTIVATION_CODE);
			} catch (Exception ex) {
				//ignore
			}

			if (closedOnExit) {
				Toast.makeText( activity, "Key verify cancelled since activity paused by system.", 
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * unbindService throws for a connection that is not bound, so it is called only while a bind
	 * is outstanding.
	 */
	private void unbindDownloadService() {
		if (this.bound) {
			activity.unbindService(serviceConnection);
			this.bound = false;
		}
		// The reference is cleared even when nothing was bound, so later null checks skip the
		// service.
		this.downloadService = null;
	}
	
	final void openChartList() {
		activity.finish();	//quit and go back to map listing
		Intent listChartsIntent = new Intent(this.activity, MapnameScreen.class);
		activity.startActivity(listChartsIntent);			
	}

	final void promptRemainingDownloads() {
		// Called only after AfterDownloadListener has found remainingCharts non-empty.
		String message = "You still have " + remainingCharts.size() + " left for download. " +
				"Continue downloading them?";
		
		activity.showYesNo("Download Remaining Charts?", message, remainingYesListener, remainingNoListener);
		activity.showDialog(2);
	}

	final void downloadRemaining() {
		
		if (remainingCharts != null && remainingCharts.size() > 0) {
			// The fresh instance reuses the static skipExisting and maxCharts settings.
			ChartDownloader ct = new ChartDownloader(this.activity);
			ct.queueDownloads(remainingCharts, skipExisting, maxCharts);
		}
	}
	
	private OnClickListener remainingYesListener = new RemainingDownloadListener(this);

	private OnClickListener remainingNoListener = new ExitToChartListListener(this);


	/***************************************************************************
	 * RESULT DISPATCHING FUNCTION
	 **************************************************************************/
	public void onDownloadAborted() {
		// Passing true shows the paused-by-system toast, but only if a key check was running.
		this.cancelVerification(true);

		if (this.downloadService != null) {
			// This object is detached as listener before unbinding, so the service no longer calls
			// back into it.
			this.downloadService.setListener((DownloadListener2)null);
			this.unbindDownloadService();
		}

		try {
			activity.dismissAllDialogs();
		} catch (Exception e) {
			//ignore
		}
	}
	
	@Override
	public void onError(String errorText, int errorCode) {
		// This is the final error step. DownloadStatusRunnable turns codes 1 and 2 into a purchase
		// prompt and other codes into a failure message, then stops the download.
		this.showStatus(errorText, true, true, errorCode);
	}

	@Override
	public void onComplete(String url) {
		// The tip is put before the service's text, and a null url yields the tip alone.
		String disclaimer = "\n***TIP: Use \"Visual Search\" to download all charts covering your cruising area.***";
		if (url != null) {
			url = disclaimer + url;
		} else {
			url = disclaimer;
		}
		
		// A resultCode of -1 selects the plain success dialog, whose OK goes to
		// AfterDownloadListener.
		this.showStatus(url, false, true, -1);
	}

	@Override
	public void onVerified(boolean verified, String msg) {
		// Called from the verifier thread, so the result is posted to the UI thread before any
		// dialog is touched.
		activity.runOnUiThread(new VerifyResultRunnable(this, verified, msg));
	}

	public void onVerifyComplete(boolean verified, String msg) {
		this.activationVerifier = null;
		try {
			final int PROGRESS = 0;
			activity.dismissDialog(PROGRESS);
		} catch (Exception ex) {
			//ignore
		}
		
		if (verified) {
			try {
				final int ACTIVATION_CODE = 4;
				activity.dismissDialog(ACTIVATION_CODE);
			} catch (Exception ex) {
				//ignore
			}
			
			// Resumes the downloads held in startDownloads. On failure the activation dialog stays
			// open for another try.
			if (pendingAfterActivation != null) {
				this.startDownloads(pendingAfterActivation);
			}
		}
		
		Toast.makeText( activity, msg, Toast.LENGTH_LONG).show();
	}
	
	/*****************************************************************
	 * Backgroud download status polling.
	 */
	public boolean pollDownloadStatus() {
		boolean nothingPending = false;
		// Reads the service's static downloader state without binding, so the screen can pick up a
		// download started earlier.
		final Slot ds = MapDownloadService.getDownloader();
		final short S = ds.getCode();
		switch (S) {
		// Codes are 0 idle, 1 running, 2 succeeded and 3 failed. Any other code does nothing but
		// still returns true.
		case 0:
			// nothing pending, so do nothing...
			nothingPending = true;
			break;
		case 1:
			// downlod in progress, so bind to the service and show
			// download progress...
			this.bindDownloadService((short) 1);
			break;
		case 2:
		case 3:
			String title = "";
			String message = "";
			boolean failedDownload = false;
			if (S==2) {
				title = "Download Successful.";
				message = " Map downloaded successfully.";
			} else if (S==3) {
				message = ds.getText();
				title = "Download failed.";
				failedDownload = true;
			} else {
				failedDownload = true;
			}
			
			try {
				// Only a success gets afterDownloadListener; on a failure, OK just closes the
				// message.
				activity.showMessageDialog(title, message, failedDownload?null:afterDownloadListener);
				activity.showDialog(1);
			} catch (Exception ex) {
				// 
			}
			
			MapDownloadService.stopDownloader();
			break;
		}
		
		// Returns false only for code 0, when nothing was pending.
		return !nothingPending;
	}
	
	@Override
	public void onProgress(String progressText) {
		// An intermediate step only updates the open progress dialog's message.
		this.showStatus(progressText, false, false, -1);
	}

	@Override
	public void onReady() {
		//nothing to do
	}

    public void showActivationKeyDialog() {
    	String title = "Activation key";
    	String msg = "Please enter your activation key.";
    	// The entered text goes to activationKeyHandler, which calls verifyActivationKey.
    	activity.showDeleteDialog(title, msg, "", activationKeyHandler, null);
    	activity.showDialog(4);
    }

	public void confirmDownload(String chartId, String chartName) {
		// While DateUtil.isEnabled is true, no download is offered and the type-0 expired dialog
		// is shown instead.
		if (DateUtil.isEnabled()) {
			activity.showExpiredDialog((short) 0);
		} else {
			String msg = "This will download map/data for " + chartName + ". Continue?";
			String title = "Download " + chartName;
			// An existing map changes only the wording; confirming downloads it again.
			boolean hasMap = MapStore.getInstance().hasMap(chartId);
			if (hasMap) {
				msg = "You already have map/data for "+chartName+". Do you want to re-download?";
			}

			// Yes leads to downloadSingleChart, and No has no listener.
			OnClickListener yes = new DownloadConfirmListener(this, chartId, chartName);
			activity.showYesNo(title, msg, yes, null);
			activity.showDialog(2);
		}
	}

	public void queueDownloads(final Vector charts, final boolean skipExisting, final int maxCharts) {
		ChartDownloader.skipExisting = skipExisting;
		ChartDownloader.maxCharts = maxCharts;
		boolean tooManyCharts = false;
		if (DateUtil.isEnabled()) {
			activity.showExpiredDialog((short) 0);
			return;
		} 
		
		// When called from downloadRemaining, charts still refers to the old vector after this
		// replacement, so the loop reads the leftover charts.
		remainingCharts = null;
		remainingCharts = new Vector();
		Vector toDownload = charts;
		// Example with skipExisting true and maxCharts 3: given six charts of which one exists,
		// the first three missing ones are downloaded and the other two go to remainingCharts. The
		// existing chart is dropped from both.
		if (skipExisting) {
			toDownload = new Vector();
			Enumeration e = charts.elements();
			MapStore mapStore = MapStore.getInstance();
			while (e.hasMoreElements()) {
				FormPart chart = (FormPart)e.nextElement();
				// Existence is checked by the chart's name field.
				if (!mapStore.hasMap((String) chart.name)) {
					if (maxCharts != -1 && toDownload.size() >= maxCharts) {
						tooManyCharts = true;
						remainingCharts.addElement(chart);
						continue;
					}
					
					toDownload.addElement(chart);
				}
			}
		} else if (maxCharts != -1) {
			// Without skipping, a list within the cap is used as given and is not copied.
			if (charts.size() > maxCharts) {
				toDownload = new Vector();
				Enumeration e = charts.elements();
				while (e.hasMoreElements()) {
					FormPart chart = (FormPart)e.nextElement();
					if (toDownload.size() >= maxCharts) {
						tooManyCharts = true;
						remainingCharts.addElement(chart);
						continue;
					}
					
					toDownload.addElement(chart);
				}
			}
		}
		
		// Also reached when charts is empty.
		if (toDownload.size() == 0) {
			activity.showMessageDialog("All Charts Exist", "All the charts shown on this screen exist on your device.", null);
			activity.showDialog(1);
		} else {
			String msg = null;
			String title = "Bulk Download";
			if (tooManyCharts) {
				title = "Too many charts";
				msg = "The app will sync the first " + maxCharts + 
				" charts that currently do not exist on your device. You can " +
				"download the remaining afer the current download job finishes.";
			} else {
				msg = "The app will now download \"" + toDownload.size() +
				"\" charts";
			}
					
			
			// Held for BulkDownloadConfirmListener, which passes it to startDownloads when OK is
			// pressed.
			bulkCharts = toDownload;
			activity.showDialogWithButton(title, msg, this.bulkConfirmListener, "Ok");
			activity.showDialog(1);
		}
	}
}
