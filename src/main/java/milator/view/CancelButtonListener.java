/*
 * Cancel button of the edit-mode footer; leaving edit mode is done by toggling, which reloads the
 * list as plain rows.
 */
package milator.view;

import android.view.View;

class CancelButtonListener implements android.view.View.OnClickListener {
	final WaypointListDialog owner;

	CancelButtonListener(WaypointListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.cancelEdit();
	}
}
