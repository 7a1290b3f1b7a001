/*
 * Forwards each item click to the activity's onItemSelected, casting the parent to ListView, so it
 * only works on ListView parents.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Passes list clicks to the CountryListActivity given at construction.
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
		activity.onItemSelected((ListView)parent, v, position, id);
	}
}
