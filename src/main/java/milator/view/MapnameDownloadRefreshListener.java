/*
 * Click handler that starts a reload of the download screen's map list through refreshMapList.
 */
package milator.view;

import android.view.View;

class MapnameDownloadRefreshListener implements View.OnClickListener {

	final MapnameDownloadScreen screen;

	MapnameDownloadRefreshListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}

	public void onClick(View view) {
		screen.refreshMapList();
	}

}
