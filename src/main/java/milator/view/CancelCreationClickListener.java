/*
 * Routes a click on the cancel button to the editor, which asks the user to confirm leaving route
 * editing.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class CancelCreationClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;
	CancelCreationClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View view) {
			routeEditor.cancelCreation();
		}
}
