/*
 * Dialog-button handler that dismisses the activity's dialog with id 8 for any button index, and
 * silently catches any exception from the dismissal.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog8Listener implements DialogInterface.OnClickListener {
    final ActivityWithBuiltInDialogs dialogs;
	
    DismissDialog8Listener(ActivityWithBuiltInDialogs dialogs){
		this.dialogs = dialogs;
	}
	
	public void onClick(DialogInterface dlgint, int i) {
        try{
          dialogs.dismissDialog(8);
		}catch(Exception ioe){}	
    }

}
