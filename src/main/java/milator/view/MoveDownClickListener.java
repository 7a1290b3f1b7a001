/*
 * Nudges the selected point with direction code 2 each time the move-down control fires.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class MoveDownClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	MoveDownClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
			routeEditor.movePoint(2);
		}
}
