/*
 * Previous button click handler; calls onPrevious on the bar's current listener when one is set.
 */
package milator.view;

import android.view.View;

class PrevButtonClick implements View.OnClickListener {
	final RouteAssistBar owner;

	PrevButtonClick(RouteAssistBar owner1) {
		owner = owner1;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onPrevious();			
		}  
	}
}
