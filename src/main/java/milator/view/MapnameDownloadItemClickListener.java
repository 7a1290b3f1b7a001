/*
 * Forwards item clicks to MapnameDownloadScreen.onGroupItemClick and casts the AdapterView to
 * ListView, so it must only be attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class MapnameDownloadItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final MapnameDownloadScreen screen;

	MapnameDownloadItemClickListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		screen.onGroupItemClick((ListView)adapterview, view, i, l);
	}

}
