/*
 * Passes a long press to the dialog; its true result consumes the press, so no ordinary click
 * follows it.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class WaypointItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final WaypointListDialog owner;

	WaypointItemLongClickListener(WaypointListDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		 return owner.handleItemLongClick(parent, view, position, id);
	}
	
}
