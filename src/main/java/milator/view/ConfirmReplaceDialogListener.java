/*
 * Handles the accept button of the dialog with id 8: it records the accepted setting in
 * AppSettings, saves it and then opens help through the home screen activity.
 */
package milator.view;

import android.content.DialogInterface;
import milator.storage.AppSettings;

class ConfirmReplaceDialogListener implements DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	ConfirmReplaceDialogListener(final HomeScreenActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Accepted: save the setting and continue.
		try {
			// The dialog is dismissed before the settings are written. Any exception from
			// dismissing, saving or showing help is swallowed, and the steps after the failing one
			// are skipped.
			activity.dismissDialog(8);
			AppSettings options = AppSettings.getInstance();
			options.setTos(true);
			options.saveOptions();
			activity.showHelp();
		} catch(Exception ex) {
			//ignore
		}
	}
}
