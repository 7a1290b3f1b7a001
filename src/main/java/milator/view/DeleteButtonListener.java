/*
 * Delete button of the edit-mode footer; hands each tap to the list dialog's deleteSelected.
 */
package milator.view;

import android.view.View;

class DeleteButtonListener implements android.view.View.OnClickListener {
	final WaypointListDialog owner;

	DeleteButtonListener(WaypointListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.deleteSelected();
	}
}
