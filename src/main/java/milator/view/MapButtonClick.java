/*
 * Click handler for the map toggle button; calls onMapToggle on the bar's current listener, if one
 * is set.
 */
package milator.view;

import android.view.View;

class MapButtonClick implements View.OnClickListener {
	MapButtonClick(RouteAssistBar bar) {
		owner = bar;		
	}

	@Override
	public void onClick(View v) {
		if(owner.listener != null)
			owner.listener.onMapToggle();
	}

	final RouteAssistBar owner;
}
