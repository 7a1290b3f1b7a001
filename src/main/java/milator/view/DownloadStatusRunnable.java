package milator.view;

import android.app.ProgressDialog;

/**
 * Applies one status report on the UI thread. Intermediate steps only update the progress text;
 * the final step replaces the progress dialog with a result dialog and stops the service.
 */
class DownloadStatusRunnable implements Runnable {
	final ChartDownloader cd;
	private String status;
	private boolean isDownloadError, isFinalStep;
	private int resultCode;
	
	public DownloadStatusRunnable(ChartDownloader downloader, final String status, final boolean isDownloadError, boolean isFinalStep, final int resultCode) {
		this.cd = downloader;
		this.status = status;
		this.isDownloadError = isDownloadError;
		this.isFinalStep = isFinalStep;
		this.resultCode = resultCode;
	}
	
	public void run() {
		
		if (!isFinalStep) {
			// one of intermediate steps, so just update the progress information...
			ProgressDialog pd = cd.activity.getProgressDialog();
			// If the progress dialog is already gone, the update is dropped.
			if (pd!=null) {
				pd.setMessage(status);
			}
		} else {
			// show download status... may be successful or error...
			try {
				final int PROGRESS = 0;
				cd.activity.dismissDialog(PROGRESS);
			} catch (Exception ex) {
				//ignore
			}
			
			// result codes 1 and 2 ask for a purchase
			boolean showPurchaseButton = resultCode == 2 || resultCode == 1;
			String title = isDownloadError?"Download Failed!!" : "Download Successful!!";
			// The purchase title is used only for errors; a non-error with code 1 or 2 still gets
			// the purchase buttons.
			if (isDownloadError && showPurchaseButton) {
				title = "Purchase required for Download";
			}
			String message = status;
			
			if (showPurchaseButton) {
				cd.activity.showYesNoButtons(title, message, "Purchase", "Purchase Later", cd.purchaseListener, null);
				cd.activity.showDialog(2);
			} else {
				cd.activity.showMessageDialog(title, message, !isDownloadError?cd.afterDownloadListener:null);
				cd.activity.showDialog(1);
			}

			cd.stopDownload(false); //show ok dialog and stop downloads before moving into the other dialog screen
		}
	}
}
