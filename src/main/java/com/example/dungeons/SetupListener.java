package com.example.dungeons;

import android.util.Log;

class SetupListener implements com.example.a.a.a.i {
	final Dungeons activity;
	SetupListener(Dungeons activity) { this.activity = activity; }
	@Override
	public void a(com.example.a.a.a.k result) {
		Log.d(Dungeons.TAG, "Setup finished.");
		if (!result.b()) {
			// Oh noes, there was a problem.
			this.activity.showError("Problem setting up in-app billing: "
					+ result);
			return;
		}

		// Have we been disposed of in the meantime? If so, quit.
		if (this.activity.billingHelper == null)
			return;

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		this.activity.queryInventory(false);
	}
}
