package milator.view;

import android.content.DialogInterface;

/**
 * Closing the error alert (dialog 1) leads to the cached-data prompt, but only when the store has
 * a cache for this station.
 */
class ViewCachedNoListener implements DialogInterface.OnClickListener {
	final StationDataDialogController controller;
	ViewCachedNoListener(final StationDataDialogController controller) {
		this.controller = controller;	
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity.dismissDialog(1);
		} catch(Exception ex) {
			//Do nothing.
		}
		//Since there is error we will see if cached data is available.
		controller.showCachedDataPrompt(true);
	}
}
