/*
 * OK handler of the bulk download dialog. It closes message dialog 1 and starts the charts chosen
 * by queueDownloads, and does nothing if none were stored.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class BulkDownloadConfirmListener implements OnClickListener {
	final ChartDownloader cd;
	BulkDownloadConfirmListener(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onClick(DialogInterface di, int which) {
		try {
			final int BULK_CONFIRM = 1;
			cd.activity.dismissDialog(BULK_CONFIRM);
		} catch (Exception ex) {
			//ignore
		}
		
		if (cd.bulkCharts == null) {
			return;
		}
		
		cd.startDownloads(cd.bulkCharts);
	}
}
