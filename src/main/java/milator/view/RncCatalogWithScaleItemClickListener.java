/*
 * List item click handler that passes each tap unchanged to
 * RncCatalogWithScaleActivity.onScaleItemClick. The parent is cast to ListView, which throws if
 * the listener is set on another AdapterView type.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class RncCatalogWithScaleItemClickListener implements AdapterView.OnItemClickListener {
	final RncCatalogWithScaleActivity activity;
	
	RncCatalogWithScaleItemClickListener(RncCatalogWithScaleActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View view, int position, long rowID)
	{
	  activity.onScaleItemClick((ListView)parent, view, position, rowID);
	}
}
