/*
 * Progress-dialog task that cancels the running download through
 * ChartDownloader.stopDownload(true).
 */
package milator.view;

import milator.util.Task;

class DownloadCompletionCallback implements Task {
	final ChartDownloader cd;
	DownloadCompletionCallback(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void execute() {
		cd.stopDownload(true);
	}
}
