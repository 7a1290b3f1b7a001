/*
 * On any dialog-button press, dismisses dialog 8 and then opens the purchase page through
 * ExpiredMapDialogs; the page opens even when the dismissal throws.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog8ThenRunListener implements DialogInterface.OnClickListener {
    final ActivityWithBuiltInDialogs dialogs;
	
    DismissDialog8ThenRunListener(ActivityWithBuiltInDialogs dialogs){
		this.dialogs = dialogs;
	}
	
	public void onClick(DialogInterface dlgint, int i) {
          try{
            dialogs.dismissDialog(8);
		  }catch(Exception ioe){}	
		  ExpiredMapDialogs.openPurchasePage(dialogs);
    }

}
