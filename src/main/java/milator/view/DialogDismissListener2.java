/*
 * Dialog button handler that dismisses the activity's managed dialog with id 5 and ignores any
 * exception the dismissal throws, such as the one Android raises for an id never shown.
 */
package milator.view;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {

	final ActivityWithBuiltInDialogs activity;

	DialogDismissListener2(ActivityWithBuiltInDialogs activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		try {
			activity.dismissDialog(5);
		} catch(Exception exception) { }
	}

}
