/*
 * Click handler that passes NearbyMapsView's current maps to dispatchSelection as a download
 * request, and does nothing while none are set.
 */
package milator.view;

import android.view.View;

class ViewOnMapClickListener implements View.OnClickListener {

	final NearbyMapsView owner;

	ViewOnMapClickListener(NearbyMapsView owner) {
		this.owner = owner;
	}

	public void onClick(View view) {
		if(owner.selected != null) {
			owner.dispatchSelection("", "", false, owner.selected);
		}
	}

}
