/*
 * Click handler that asks NearbyMapsView to report every listed route at once, by calling
 * dispatchSelection with selectAll set.
 */
package milator.view;

import android.view.View;

class DownloadAllClickListener implements View.OnClickListener {

	final NearbyMapsView owner;

	DownloadAllClickListener(NearbyMapsView owner) {
		this.owner = owner;
	}

	public void onClick(View view) {
		owner.dispatchSelection("", "", true, null);
	}

}
