/*
 * List item click handler that forwards every argument to RncCatalogActivity.onCatalogItemClick.
 * The parent is cast to ListView, so attaching it to another kind of AdapterView throws
 * ClassCastException.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class RncCatalogItemClickListener implements AdapterView.OnItemClickListener {
	final RncCatalogActivity activity;
	
	RncCatalogItemClickListener(RncCatalogActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View view, int position, long rowID)
	{
	  activity.onCatalogItemClick((ListView)parent, view, position, rowID);
	}
}
