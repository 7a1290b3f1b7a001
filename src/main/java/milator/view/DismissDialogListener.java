/*
 * Click handler that dismisses the activity's dialog with id 4 and ignores the exception thrown
 * when no such dialog was shown.
 */
package milator.view;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogActivity;
	DismissDialogListener(ActivityWithBuiltInDialogs activity) {
		this.dialogActivity = activity;
	}
	
	public void onClick(View v) {
		try {
		   dialogActivity.dismissDialog(4);
		} catch (Exception e) {}
	}
}
