/*
 * On click, dismisses dialog 8, opens the URL from MapStoreClient.getTosUrl in a viewer activity
 * and then finishes the home screen.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import milator.storage.MapStoreClient;

class OpenUrlDialogListener implements DialogInterface.OnClickListener {
	final HomeScreenActivity activity;
	OpenUrlDialogListener(final HomeScreenActivity activty) {
		this.activity = activty;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.dismissDialog(8);
		} catch(Exception ex) {
			//ignore.	
		}
		String url = MapStoreClient.getInstance().getTosUrl();
		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The activity finishes right after the viewer is launched, so the user does not return to
		// the home screen.
		activity.startActivity(i);
		activity.finish();
	}
}
