/*
 * No handler of the remaining-charts prompt. It closes yes/no dialog 2 and returns to the chart
 * list, leaving the leftover charts undownloaded.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ExitToChartListListener implements OnClickListener {
	final ChartDownloader cd;
	ExitToChartListListener(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onClick(DialogInterface di, int index) {
		try {
			cd.activity.dismissDialog(2);
		} catch (Exception e) {
			//
		}

		cd.openChartList();
	}
}
