/*
 * On "yes", dismisses dialog 2 and restarts the station table load in mode 0 with usePriorFetch
 * set to true, so the load can use the earlier data.
 */
package milator.view;

import android.content.DialogInterface;

class ViewCachedYesListener2 implements DialogInterface.OnClickListener {
	final StationTableDialogController controller;
	ViewCachedYesListener2(final StationTableDialogController controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			controller.activity.dismissDialog(2);
		} catch(Exception ex) {
			//Do nothing.	
		}
		//We can use the cached file.
		controller.startFetch(0, true);
	}

}
