/*
 * Handles a choice in the action dialog by dismissing dialog 7, ignoring any failure, and then
 * running the chosen option on the row stored in the panel's selectedPosition.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class StationDialogClickListener implements AdapterView.OnItemClickListener {
	private final StationListPanel owner;
	
	StationDialogClickListener(StationListPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		try {
			owner.activity.dismissDialog(7);
		}
		catch (Exception ex) {
			
		}
		owner.runSelectedAction(owner.selectedPosition, position);
	}
}
