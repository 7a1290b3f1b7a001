/*
 * Callback that closes the options activity on success; otherwise it keeps the activity open and
 * shows the error message under "Settings Error" in dialog 1.
 */
package milator.view;

import android.content.DialogInterface;
import android.view.View;

class OptionsResultCallback implements OptionsCallback {

	final OptionsActivity activity;

	OptionsResultCallback(OptionsActivity activity) {
		this.activity = activity;
	}

	public void onFinished(View view, boolean hasError, String message)
	{
		if(!hasError) {
			activity.finish();
		} else {
			activity.showMessageDialog("Settings Error", message, (DialogInterface.OnClickListener) null);
			activity.showDialog(1);
		}
	}

}
