/*
 * Receives the MapDownloadService binding and acts on ChartDownloader.bindAction. For 0 it shows
 * progress, registers the downloader as listener and starts the pending charts; for 1 it does the
 * same without starting new work.
 */
package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.network.ServiceBinder;

class DownloadServiceConnection implements ServiceConnection {
	final ChartDownloader cd;
	DownloadServiceConnection(ChartDownloader downloader) {
		this.cd = downloader;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to ServiceBinder, so this connection suits only MapDownloadService.
		cd.downloadService = ((ServiceBinder)service).getService();
		if (cd.bindAction==0) {
			// start the pending downloads
			cd.showDownloadProgress(true);
			cd.downloadService.setListener(cd);
			cd.downloadService.startDownloads(cd.pendingCharts);			
		} else if (cd.bindAction==1) {	
			// attach to the download already running
			cd.showDownloadProgress(true);
			cd.downloadService.setListener(cd);
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the reference lets stopDownload and onDownloadAborted skip calls on a lost
		// service.
		cd.downloadService = null;
	}
}
