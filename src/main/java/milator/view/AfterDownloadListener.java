/*
 * OK handler of a successful download message. It closes message dialog 1, then offers the charts
 * left over from a capped bulk queue if there are any, or else returns to the chart list.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class AfterDownloadListener implements OnClickListener {
	final ChartDownloader cd;
	AfterDownloadListener(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onClick(DialogInterface di, int i) {
		try {
			final int BULK_CONFIRM = 1;
			cd.activity.dismissDialog(BULK_CONFIRM);
		} catch (Exception ex) {
			//ignore
		}
		
		// remainingCharts is static, so it holds the overflow of the last queueDownloads call made
		// by any ChartDownloader.
		if (ChartDownloader.remainingCharts != null && ChartDownloader.remainingCharts.size() > 0) {
			cd.promptRemainingDownloads();
		} else {
			cd.openChartList();
		}
	}
}
