/*
 * Yes handler of the single-chart confirm dialog. It closes yes/no dialog 2 and downloads the
 * chart whose id and name were given at construction.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DownloadConfirmListener implements OnClickListener {
	final ChartDownloader cd;
	private String chartId, chartName;
	
	public DownloadConfirmListener(ChartDownloader downloader, String chartId, String chartName) {
		this.cd = downloader;
		this.chartId = chartId;
		this.chartName = chartName;
	}
	
	public void onClick(DialogInterface di, int i) {
		try {
			cd.activity.dismissDialog(2);
		} catch (Exception e) {
			//
		}

		cd.downloadSingleChart(chartId, chartName);
	}
}
