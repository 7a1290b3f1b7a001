/*
 * Forwards a click on the save button to the editor, which asks for a name or reuses the existing
 * route's name.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class SaveRouteClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;

	SaveRouteClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
			routeEditor.saveRouteClicked();
		}
}
