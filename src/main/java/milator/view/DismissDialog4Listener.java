/*
 * Closes the activity's dialog with id 4 on a view click, and discards any exception that
 * dismissDialog throws.
 */
package milator.view;

import android.view.View;

class DismissDialog4Listener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	
	DismissDialog4Listener(ActivityWithBuiltInDialogs parent){
		dialogs = parent;
	}
	
	public void onClick(View v) {
        try{
          dialogs.dismissDialog(4);
		}catch(Exception ioe){}	
    }
}
