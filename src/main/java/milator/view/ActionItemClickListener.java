/*
 * Closes the waypoint action list dialog and runs the picked action on the row that the last long
 * press saved.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class ActionItemClickListener implements AdapterView.OnItemClickListener {
	final WaypointListDialog owner;

	ActionItemClickListener(WaypointListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            owner.activity.dismissDialog(7);
        } catch (Exception ex) {}
        
        // Position 5, Cancel, passes this bound check, but runAction has no case for it.
        if ( position >= 0 && position < owner.actions.length ) {
        	owner.runAction(owner.selectedIndex, position);
        }
	}
	
}
