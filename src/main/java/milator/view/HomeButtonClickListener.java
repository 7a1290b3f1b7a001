/*
 * Starts map task one on the HelloActivity when the home button is tapped.
 */
package milator.view;

import android.view.View;

class HomeButtonClickListener implements View.OnClickListener {
	final HelloActivity activity;
	HomeButtonClickListener(final HelloActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		activity.startMapTaskOne();
	}
}
