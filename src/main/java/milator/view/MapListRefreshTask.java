/*
 * Finishes a map-list refresh: it clears the screen's refreshTask and closes dialog 0, then
 * reloads the list on success or shows the VerifyResult message in dialog 1.
 */
package milator.view;

import android.content.DialogInterface;

import milator.network.VerifyResult;

class MapListRefreshTask implements Runnable {

	final MapnameDownloadScreen screen;
	VerifyResult result;

	public MapListRefreshTask(MapnameDownloadScreen screen, VerifyResult result) {
		this.screen = screen;
		this.result = result;
	}

	public void run() {
		screen.refreshTask = null;
		try {
			// Any exception from the dismissal is ignored, so the result below is still handled.
			screen.dismissDialog(0);
		} catch(Exception exception) { }
		if (result.success) {
			screen.loadMapList(true);
		} else {
			String errMsg = "Error occured while refresing the map list." + result.message;
			screen.showMessageDialog("Error", errMsg, (DialogInterface.OnClickListener) null);
			screen.showDialog(1);
		}
	}

}
