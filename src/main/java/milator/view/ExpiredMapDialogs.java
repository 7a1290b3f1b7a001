/*
 * Decides how to proceed when a chart record may be expired, and reports the choice through
 * ChartDialogResultCallback. checkChart either calls back at once or shows an Update/Cancel
 * dialog. Cancel leads to a warning whose Dismiss calls back with continue true, while Update
 * opens the purchase page without calling back. The purchase page is an in-app screen on one store
 * variant and a web page otherwise.
 */
package milator.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.example.dungeons.Dungeons;

import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;

class ExpiredMapDialogs {
	private Resort chartRecord;
	ActivityWithBuiltInDialogs activity;
	private ChartDialogResultCallback callback;
	private boolean isExpired;
	private Object chart;
	
	public ExpiredMapDialogs(ActivityWithBuiltInDialogs activity2, 
			Resort chartRec, Object chart, ChartDialogResultCallback callback) {
		this.activity = activity2;
		this.chartRecord = chartRec;
		this.chart = chart;
		this.callback = callback;
		// Expiry is read once here, so later changes to the record are not seen.
		this.isExpired = chartRecord.isExpired();
	}

	private DialogInterface.OnClickListener updateListener = new ExpiredMapUpdateListener(this);
		
	private DialogInterface.OnClickListener cancelListener = new ExpiredMapCancelListener(this);
	
	static void openPurchasePage(final Activity activity) {
		Intent purchaseActivity = getPurchaseIntent(activity);
		if (purchaseActivity != null) {
			activity.startActivity(purchaseActivity);
		} else {			
			String packageName = ProductVariant.getPackageName();
			// The web URL comes from MapStoreClient for this package, and a failure to open it is
			// ignored.
			String requestOnWeb = MapStoreClient.getInstance().requestUpgradeFromTrial("", packageName);
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestOnWeb)));
			} catch (Exception ex) {
				//ignore
			}
		}

	}

	void notifyCallback(boolean override) {
		if (this.callback != null) {
			// Passes the expiry flag read at construction, the caller's choice and the chart
			// object as given.
			this.callback.onResult(this.isExpired, override, this.chart);
		}
	}
	
	private static Intent getPurchaseIntent(Activity activity) {
		boolean isAstoreUkOrCa = ProductVariant.isAstoreUkOrCa();
		
		Intent intent = null;
		if (isAstoreUkOrCa) {
			intent = new Intent(activity, Dungeons.class);
		}
		
		return intent;
	}
	
	private void showExpiredDialog() {
		String msg = "Your chart / map has expired. " +
		"If you have purchased the update, simply re-download the data. All Hydrographic Offices " +
		"strongly recommend that you use the latest updated charts for GPS features.";

		activity.showYesNoButtons("Old / Expired Map", msg, "Update", "Cancel", updateListener, cancelListener);
		activity.showDialog(2);
	}
	
	private DialogInterface.OnClickListener continueListener = new ContinueOldChartListener(this);		

	final void showOldChartWarning() {
		String msg = "Continuing with older/expired map/chart. Some features may be missing or not up to date.";
		String title = "Continue with Old Chart.";
		activity.showDialogWithButton(title, msg, this.continueListener, "Dismiss");
		activity.showDialog(1);
	}

	public void checkChart() {
		if (!isExpired) {
			notifyCallback(true);
		} else {
			// An expired record whose expiry is still valid gets the activity's type-1 expired
			// dialog and a callback with continue false. Otherwise the user chooses.
			boolean expired = !chartRecord.isExpiryValid();
			if (expired) {
				showExpiredDialog();
			} else {
				activity.showExpiredDialog((short) 1);
				notifyCallback(false);
			}
		}
	}
}
