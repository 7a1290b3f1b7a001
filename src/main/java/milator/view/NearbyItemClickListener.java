/*
 * Forwards list item clicks to NearbyMapsView.onItemSelected and casts the AdapterView to
 * ListView, so it must only be attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class NearbyItemClickListener implements AdapterView.OnItemClickListener {

	final NearbyMapsView owner;

	NearbyItemClickListener(NearbyMapsView owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		owner.onItemSelected((ListView)adapterview, view, i, l);
	}

}
