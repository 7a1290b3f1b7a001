package milator.view;

import android.view.View;

class MapnameScreenSecondClickListener implements View.OnClickListener {

	final MapnameScreen screen;

	MapnameScreenSecondClickListener(MapnameScreen screen) {
		this.screen = screen;
	}

	/**
	 * Leaves edit mode on the screen.
	 */
	public void onClick(View view) {
		screen.exitEditMode();
	}

}
