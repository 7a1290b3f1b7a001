/*
 * Forwards a button click to the route editor so it switches into new-route-point mode.
 */
package milator.view;

import android.view.View;

class AddPointClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;

	AddPointClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
			routeEditor.startAddingPoint();
		}
}
