/*
 * Forwards a click on the center button to the editor, which adds a route point at the map center.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class MapCenterClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	MapCenterClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View view) {
			routeEditor.addPointAtCenter();
		}
}
