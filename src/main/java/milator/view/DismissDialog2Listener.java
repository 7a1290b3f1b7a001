/*
 * Dialog-button handler that closes the activity's dialog with id 2 whichever button index is
 * pressed, and swallows any exception from the dismissal.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog2Listener implements DialogInterface.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	
	DismissDialog2Listener(ActivityWithBuiltInDialogs parent){
		dialogs = parent;
	}
	
	public void onClick(DialogInterface dlgint, int i) {
       try{
          dialogs.dismissDialog(2);
		}catch(Exception ioe){}	
    }

}
