/*
 * Forwards list item clicks to StationListPanel.onItemClick. The parent is cast to ListView, which
 * holds because the panel attaches this handler only to its ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class StationItemClickHandler implements AdapterView.OnItemClickListener {
	private final StationListPanel owner;

	StationItemClickHandler(StationListPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		this.owner.onItemClick((ListView)parent, view, position, id);
	}	
}
