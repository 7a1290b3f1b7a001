/*
 * Handles the exit button of the dialog with id 8 by dismissing that dialog and finishing the home
 * screen activity.
 */
package milator.view;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	ExitDialogListener(final HomeScreenActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.dismissDialog(8);
		} catch(Exception ex) {
			//ignore
			
		}
		// This is outside the try, so the activity finishes even when the dismiss throws.
		activity.finish();
	}
}
