/*
 * Handles the positive answer of the exit confirmation: it dismisses dialog 2, ignoring any
 * exception from that, and then closes the editor.
 */
package milator.view;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final RouteEditor routeEditor;
	ExitConfirmListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(DialogInterface ifc, int which) {
		try {
			routeEditor.activity.
				   dismissDialog(2);
		}
		catch(Exception ignore) {
		}
		routeEditor.closeEditor();
	}
}
