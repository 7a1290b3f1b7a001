/*
 * Dismisses dialog 1 and then opens the options screen of the home screen activity.
 */
package milator.view;

import android.content.DialogInterface;

class ShowRoutesDialogListener implements DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	ShowRoutesDialogListener(final HomeScreenActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.dismissDialog(1);
		} catch(Exception ex) {
			//ignore
		}
		activity.openOptions();
	}
}
