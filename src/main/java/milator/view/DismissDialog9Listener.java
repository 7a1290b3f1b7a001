/*
 * Dialog-button handler that closes the activity's dialog with id 9 for any button index; any
 * exception from dismissDialog is caught and ignored.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog9Listener implements DialogInterface.OnClickListener {
    final ActivityWithBuiltInDialogs dialogs;
	
    DismissDialog9Listener(ActivityWithBuiltInDialogs dialogs){
		this.dialogs = dialogs;
	}
	
	public void onClick(DialogInterface dlgint, int i) {
       try{
          dialogs.dismissDialog(9);
		}catch(Exception ioe){}	
		
    }
}
