/*
 * Shows the record button's current text as a message when the view is long pressed.
 */
package milator.view;

import android.view.View;

class HomeSecondTextLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;
	HomeSecondTextLongClickListener(final HelloActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View button) {
		if(activity.recordButton != null) {
			String stateStr = activity.recordButton.getText().toString();
			activity.showMessage(stateStr);
		}
		// Returning true consumes the long press, even when there is no record button.
		return true;
	}
}
