/*
 * Dialog click handler that dismisses dialog 2, ignoring failures, then shows the overlay's last
 * selected route name and detail again.
 */
package milator.view;

import android.content.DialogInterface;

class RouteOverlayDialogClick implements DialogInterface.OnClickListener {
	final RouteOverlay overlay;

	RouteOverlayDialogClick(RouteOverlay originInstance) {
		overlay = originInstance;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg) {
		try {
			overlay.activity.dismissDialog(2);
		} catch (Exception e) {
		}
		overlay.callback.showTrackMessage(overlay.selectedName, overlay.selectedDetail);
	}
}
