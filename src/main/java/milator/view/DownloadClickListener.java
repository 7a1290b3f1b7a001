/*
 * Forwards a click on the download button to AreaSearchPanel.downloadCharts.
 */
package milator.view;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	private final AreaSearchPanel owner;

	DownloadClickListener(AreaSearchPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View arg0) {
		owner.downloadCharts();
	}
}
