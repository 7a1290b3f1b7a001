/*
 * Callback that closes the options activity when it finishes, ignoring the view, the error flag
 * and the message.
 */
package milator.view;

import android.view.View;

class OptionsFinishCallback implements OptionsCallback {

	final OptionsActivity activity;

	OptionsFinishCallback(OptionsActivity activity) {
		this.activity = activity;
	}

	public void onFinished(View view, boolean hasError, String message)
	{
		activity.finish();
	}

}
