/*
 * Closes the activity's dialog with id 10 when a view is clicked, and ignores any exception the
 * dismissal throws.
 */
package milator.view;

import android.view.View;

class DismissDialog10Listener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	
	DismissDialog10Listener(ActivityWithBuiltInDialogs parent){
		dialogs = parent;
	}
	public void onClick(View v) {
       try{
          dialogs.dismissDialog(10);
		}catch(Exception ioe){}	
    }
}
