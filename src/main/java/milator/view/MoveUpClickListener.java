/*
 * Nudges the selected point with direction code 1 each time the move-up control fires.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class MoveUpClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	MoveUpClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View v) {
			routeEditor.movePoint(1);
		}
}
