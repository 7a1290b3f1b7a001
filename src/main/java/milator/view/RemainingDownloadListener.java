/*
 * Yes handler of the remaining-charts prompt. It closes yes/no dialog 2 and queues the leftover
 * charts with the last bulk settings.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class RemainingDownloadListener implements OnClickListener {
	final ChartDownloader cd;
	RemainingDownloadListener(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onClick(DialogInterface di, int which) {
		try {
			cd.activity.dismissDialog(2);
		} catch (Exception ex) {
			//ignore...
		}

		cd.downloadRemaining();
	}
}
