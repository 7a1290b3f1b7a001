/*
 * Next button click handler; calls onNext on the bar's current listener when one is set.
 */
package milator.view;

import android.view.View;

class NextButtonClick implements View.OnClickListener {
	NextButtonClick(RouteAssistBar bar) {
		owner = bar;		
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onNext();
		}
	}

	final RouteAssistBar owner;
}
