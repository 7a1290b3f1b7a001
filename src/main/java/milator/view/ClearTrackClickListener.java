/*
 * Passes a click on the supplied route edit button to the editor, which clears the whole drawn
 * track.
 */
package milator.view;

import android.view.View;

// android.view.View.OnClickListener interface.
class ClearTrackClickListener implements View.OnClickListener {
	final RouteEditor routeEditor;

	ClearTrackClickListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(View view) {
			routeEditor.clearTrack();
		}
}
