/*
 * On click, returns the editor to its idle mode, hiding the point controls, and redraws the map.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class PanClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	PanClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
		routeEditor.resetMode();
	}
}
