/*
 * Starts map task zero on the HelloActivity when the second home button is tapped.
 */
package milator.view;

import android.view.View;

class HomeSecondButtonClickListener implements View.OnClickListener {
	final HelloActivity activity;
	HomeSecondButtonClickListener(final HelloActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		activity.startMapTaskZero();
	}
}
