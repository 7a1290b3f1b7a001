/*
 * Shows the auto-follow button's current text as a message when the view is long pressed.
 */
package milator.view;

import android.view.View;

class HomeTextLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;
	HomeTextLongClickListener(final HelloActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View button) {
		if(activity.autoFollowButton != null) {
			String stateStr = activity.autoFollowButton.getText().toString();
			activity.showMessage(stateStr);
		}
		// Returning true consumes the long press, even when there is no auto-follow button.
		return true;
	}

}
