/*
 * Calls refresh on the StationCatalogKeyValueActivity when the attached view is clicked.
 */
package milator.view;

import android.view.View;

class StationCatalogClickListener implements View.OnClickListener {
	private StationCatalogKeyValueActivity activity;
	
	StationCatalogClickListener(StationCatalogKeyValueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refresh();
	}
}
