/*
 * Sends a click on the way point button to the editor, which offers a bubble to drop a way point
 * at the map center.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class DropWayPointClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	DropWayPointClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View view) {
			routeEditor.dropWayPoint();
		}
}
