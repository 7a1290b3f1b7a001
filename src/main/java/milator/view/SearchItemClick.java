/*
 * Forwards result list item clicks to the activity's onResultClick. The parent is cast to
 * ListView, so this handler must be attached to one.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class SearchItemClick implements AdapterView.OnItemClickListener {
	
	final SearchMapActivity activity;
	
	SearchItemClick(SearchMapActivity instance) {
		activity = instance;		
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		activity.onResultClick((ListView)parent, v, position, id);
	}
}
