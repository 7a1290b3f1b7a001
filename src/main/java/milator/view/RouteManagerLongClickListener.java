/*
 * Shows "Route Manager" as a message on long press, and consumes the event.
 */
package milator.view;

import android.view.View;

class RouteManagerLongClickListener implements View.OnLongClickListener {
	final HelloActivity activity;
	RouteManagerLongClickListener(final HelloActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View button) {
		activity.showMessage("Route Manager");
		return true;
	}
}
