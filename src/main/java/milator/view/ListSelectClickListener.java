/*
 * Reports the list view's currently selected position to an integer callback whenever the bound
 * view is clicked.
 */
package milator.view;

import android.view.View;
import android.widget.ListView;

class ListSelectClickListener implements View.OnClickListener {
	ListSelectClickListener(
		ActivityWithBuiltInDialogs android, ListView lv, IntCallback listener) {
		this.android = android;
		this.lv = lv;
		this.listener = listener;
	}

	final ActivityWithBuiltInDialogs android;

	final ListView lv;

	final IntCallback listener;

	// android.view.View.OnClickListener interface.
	@Override
	public void onClick(View v) {
		// ListView gives INVALID_POSITION (-1) when nothing is selected, and that value is passed
		// on unchanged.
		int selected = lv.getSelectedItemPosition();
		listener.onResult(selected);
	}
}
