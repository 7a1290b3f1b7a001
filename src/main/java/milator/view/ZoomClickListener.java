/*
 * Click handler for a zoom button; the flag fixed at construction decides whether each click zooms
 * the MapView in or out.
 */
package milator.view;

import android.view.View;

public class ZoomClickListener implements View.OnClickListener {

	boolean zoomIn;
	MapView owner;

	public ZoomClickListener(boolean zoomIn, MapView owner) {
		this.zoomIn = zoomIn;
		this.owner = owner;
	}

	public void onClick(View view) {
		if(zoomIn) {
			owner.zoomIn();
		} else {
			owner.zoomOut();
		}
	}

}
