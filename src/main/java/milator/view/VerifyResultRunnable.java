package milator.view;

/*
 * used to pass verification status from verification thread to UI thread...
 */
class VerifyResultRunnable implements Runnable {
	final ChartDownloader cd;
	/**
	 * Values are copied at construction because the runnable runs later.
	 */
	final boolean verified;
	final String msg;
	VerifyResultRunnable(ChartDownloader downloader, boolean verified, String msg) {
		this.cd = downloader;
		this.verified = verified;
		this.msg = msg;
	}

	public void run() {
		cd.onVerifyComplete(verified, msg);
	}
};
