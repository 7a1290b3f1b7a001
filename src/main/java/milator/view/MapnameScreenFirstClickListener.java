package milator.view;

import android.view.View;

class MapnameScreenFirstClickListener implements View.OnClickListener {

	final MapnameScreen screen;

	MapnameScreenFirstClickListener(MapnameScreen screen) {
		this.screen = screen;
	}

	/**
	 * Deletes the maps currently selected on the screen.
	 */
	public void onClick(View view) {
		screen.deleteSelectedMaps();
	}

}
