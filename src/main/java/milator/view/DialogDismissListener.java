/*
 * Cancel handler of the task progress dialog. It runs the Task registered with the dialog, such as
 * a download or verification cancel, then dismisses progress dialog 0.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import milator.util.Task;

class DialogDismissListener implements OnClickListener {
	final ActivityWithBuiltInDialogs activity;
	DialogDismissListener(ActivityWithBuiltInDialogs a) {
		this.activity = a;
	}
	public void onClick(DialogInterface dialog, int which) {
		Task t = activity.taskDialog.getCallback();
		// A dialog without a task just closes.
		if (t!=null) {
			t.execute();
		}
		
		try {
			final int PROGRESS = 0;
			activity.dismissDialog(PROGRESS);
		} catch (Exception ex) {
			//ignore
		}
	}			
}
