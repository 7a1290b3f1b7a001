/*
 * Route arrow handler that moves MapView's selection to the previous POI for argument -1, then
 * refreshes the arrows.
 */
package milator.view;

import android.view.View;

class NextClickListener implements ArrowListener {
	final MapContainerView owner;
    NextClickListener(MapContainerView x) {
        this.owner = x;
    }

    @Override
    public void onArrowClick(View v) {
        owner.mapView.selectPrevPoi(-1);
        owner.updateNavButtons();
    }
}
