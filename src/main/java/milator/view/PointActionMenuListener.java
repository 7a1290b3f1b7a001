/*
 * Handles a choice in the route point action list: it closes list dialog 7, ignoring any failure,
 * then lets the editor act on the chosen index.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class PointActionMenuListener implements AdapterView.OnItemClickListener {
	final RouteEditor routeEditor;
	PointActionMenuListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int which, long id) {
		try {
	        routeEditor.activity.dismissDialog(7);
		}
		catch(Exception ignore) {
		}
	    routeEditor.dispatchPointAction(which);
	}
}
