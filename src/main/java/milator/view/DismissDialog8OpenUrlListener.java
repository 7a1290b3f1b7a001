/*
 * On any dialog-button press, dismisses dialog 8 and then opens the renewal address in a viewing
 * activity.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import milator.storage.MapStoreClient;

class DismissDialog8OpenUrlListener implements DialogInterface.OnClickListener {
    final ActivityWithBuiltInDialogs dialogs;
	
    DismissDialog8OpenUrlListener(ActivityWithBuiltInDialogs dialogs){
		this.dialogs = dialogs;
	}
	
	public void onClick(DialogInterface dlgint, int i) {
		try{
           dialogs.dismissDialog(8);
		}catch(Exception ioe){}	
		// Runs even when the dismissal failed, because that exception is caught above; the address
		// comes from the shared MapStoreClient instance.
		String url =  MapStoreClient.getInstance().getRenewUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        dialogs.startActivity(intent);
    } 

}
