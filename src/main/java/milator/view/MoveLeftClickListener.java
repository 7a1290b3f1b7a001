/*
 * Nudges the selected point with direction code 8 each time the move-left control fires.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class MoveLeftClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	MoveLeftClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(android.view.View v) {
			routeEditor.movePoint(8);
		}
}
