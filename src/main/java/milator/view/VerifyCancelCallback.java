/*
 * Progress-dialog task that aborts an activation key check without showing the system-pause toast.
 */
package milator.view;

import milator.util.Task;

class VerifyCancelCallback implements Task {
	final ChartDownloader cd;
	VerifyCancelCallback(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void execute() {
		cd.cancelVerification(false);
	}
}
