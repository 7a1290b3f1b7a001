/*
 * Forwards long presses to StationListPanel.showActionMenu and returns its result, so a press
 * counts as consumed only when an action menu is shown.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class StationItemLongClickHandler implements AdapterView.OnItemLongClickListener {
	final StationListPanel owner;
	
	StationItemLongClickHandler(StationListPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		return this.owner.showActionMenu((ListView)parent, view, position, id);
	}
}
