package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Passes list clicks to CountryListActivity's static handler together with the activity given at
 * construction.
 */
class CountryItemClickListener implements AdapterView.OnItemClickListener
{
	final CountryListActivity activity;
	CountryItemClickListener(CountryListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		CountryListActivity.handleItemClick(activity, (ListView)parent, v, position, id);
	}
}
