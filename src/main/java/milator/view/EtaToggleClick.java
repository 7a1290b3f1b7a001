/*
 * Click handler that switches the owning bar's ETA text between short and long form.
 */
package milator.view;

import android.view.View;

class EtaToggleClick implements View.OnClickListener {
	EtaToggleClick(RouteAssistBar bar) {
		owner = bar;		
	}

	@Override
	public void onClick(View v) {
		owner.toggleEtaFormat();

	}

	final RouteAssistBar owner;
}
