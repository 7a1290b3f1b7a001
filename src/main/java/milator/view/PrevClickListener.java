/*
 * Route arrow handler that moves MapView's selection to the next POI for argument -1, then
 * refreshes the arrows.
 */
package milator.view;

import android.view.View;

class PrevClickListener implements ArrowListener {
	final MapContainerView owner;

	PrevClickListener(MapContainerView x) {
        this.owner = x;
    }

    @Override
    public void onArrowClick(View v) {
        owner.mapView.selectNextPoi(-1);
        owner.updateNavButtons();
    }
}
