package milator.view;

import android.os.Bundle;

import java.util.Vector;

/** Base class for activities that have the ability to download charts. */
public abstract class MapdownloadActivityBase extends ActivityWithBuiltInDialogs {
	/**
	 * Every start method replaces this downloader, so pause aborts only the most recent one.
	 */
	ChartDownloader downloadTask = null;

	
	private void stopDownloadTask() {
		if (downloadTask != null) {
			downloadTask.onDownloadAborted();
			downloadTask = null;
		}
	}

	
	/**
	 * Rebuilt on resume and kept only if pollDownloadStatus returns true.
	 */
	private void resumeDownloadTask() {
		downloadTask = new ChartDownloader(this);
		if (!downloadTask.pollDownloadStatus()) {
			downloadTask = null;
		}
	}

	
	protected void startDownloadList(Vector downloadList, boolean isBulkDownload, int phase) {
		downloadTask = new ChartDownloader(this);
		downloadTask.queueDownloads(downloadList, isBulkDownload, phase);
	}
	

	/** Start download of a single file, after getting confirmation from the user. */
	protected void startDownloadFile(String url, String mapName) {
		downloadTask = new ChartDownloader(this);
		downloadTask.confirmDownload(url, mapName);
	}
	
	
	protected void startRefresh() {
		downloadTask = new ChartDownloader(this);
		
		this.downloadTask.showActivationKeyDialog();
	}
	

	public void onCreate(Bundle state) {
		super.onCreate(state);
	}

	
	@Override
	protected void onPause() {
		stopDownloadTask();
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		resumeDownloadTask();
		super.onResume();
	}

	
	/**
	 * The download is aborted before state is saved, just as on pause.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// The superclass implementation is called here.
		super.onSaveInstanceState(state);
		stopDownloadTask();
	}
}
