/*
 * Opens the import manager of the activity's track view when tapped.
 */
package milator.view;

import android.view.View;

class RouteManagerClickListener implements View.OnClickListener {
	final HelloActivity activity;
	RouteManagerClickListener(final HelloActivity activty) {
		this.activity = activty;
	}
	@Override
	public void onClick(View arg0) {
		activity.trackView.showImportManager();
	}
}
