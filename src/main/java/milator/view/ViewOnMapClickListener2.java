/*
 * Forwards a click to StationListPanel.viewOnMap.
 */
package milator.view;

import android.view.View;

class ViewOnMapClickListener2 implements View.OnClickListener {
	private final StationListPanel owner;
	
	ViewOnMapClickListener2(StationListPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.viewOnMap();
	}
}
