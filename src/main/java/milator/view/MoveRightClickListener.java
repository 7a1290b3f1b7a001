/*
 * Nudges the selected point with direction code 4 each time the move-right control fires.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class MoveRightClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	MoveRightClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
			routeEditor.movePoint(4);
		}
}
