/*
 * Forwards a click to AreaSearchPanel.viewAsList.
 */
package milator.view;

import android.view.View;

class ViewAsListClickListener implements View.OnClickListener {
	private final AreaSearchPanel owner;

	ViewAsListClickListener(AreaSearchPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.viewAsList();
	}
}
