/*
 * Forwards item clicks to the activity's onItemClicked, casting the parent to ListView, so it must
 * only be attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class StationItemClickListener implements AdapterView.OnItemClickListener {
	private final StationCatalogKeyValueActivity activity;

	StationItemClickListener(StationCatalogKeyValueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		activity.onItemClicked((ListView)parent, view, position, rowId);
	}	
}
