/*
 * Closes dialog 5 on click and ignores any exception, such as the one thrown when that dialog was
 * never shown.
 */
package milator.view;

import android.view.View;

class DismissDialogClickListener2 implements View.OnClickListener {
	private final ActivityWithBuiltInDialogs activity;

	DismissDialogClickListener2(ActivityWithBuiltInDialogs activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(5);
		}
		catch (Exception ex) {	
		}
	}
}
