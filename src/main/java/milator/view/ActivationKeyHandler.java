/*
 * Passes the key typed into the activation dialog to ChartDownloader.verifyActivationKey for
 * checking.
 */
package milator.view;

class ActivationKeyHandler implements StringCallback {
	final ChartDownloader cd;
	ActivationKeyHandler(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onString(String key) {
		cd.verifyActivationKey(key);
	}
}
