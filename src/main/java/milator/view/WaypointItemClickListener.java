/*
 * Passes a tap on a waypoint row to the dialog, which shows a map and sets that row's entry as the
 * map key.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class WaypointItemClickListener implements AdapterView.OnItemClickListener {
	final WaypointListDialog owner;

	WaypointItemClickListener(WaypointListDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.handleItemClick((ListView) parent, view, position, id);
	}
}
