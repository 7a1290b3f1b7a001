/*
 * Forwards a click to AreaSearchPanel.searchSelectedArea, which starts a search over the selected
 * rectangle.
 */
package milator.view;

import android.view.View;

class ViewOverlappingClickListener implements View.OnClickListener {
	private final AreaSearchPanel owner;

	ViewOverlappingClickListener(AreaSearchPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.searchSelectedArea();
	}
}
