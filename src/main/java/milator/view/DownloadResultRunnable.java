/*
 * Carries the result of a download from the background thread to the UI thread, where run() passes
 * it on to ImportController.onDownloadDone.
 */
package milator.view;

class DownloadResultRunnable implements Runnable {
	final ImportController controller;
	final String url;
	final boolean fetchFailed;
	final String error;
	
	DownloadResultRunnable(final ImportController controller, final String url, boolean fetchFailed, String error) {
		this.controller = controller;
		this.url = url;
		this.fetchFailed = fetchFailed;
		this.error = error;
	}
	@Override
	public void run() {
		// The url field becomes the first argument of onDownloadDone, and that method hands it to
		// importFile on success.
		controller.onDownloadDone(url, fetchFailed, error);
	}
}
