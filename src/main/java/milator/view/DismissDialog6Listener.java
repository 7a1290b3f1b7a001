/*
 * Dismisses dialog 6 of the given activity on a view click, and ignores any exception raised while
 * doing so.
 */
package milator.view;

import android.view.View;

class DismissDialog6Listener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	
	DismissDialog6Listener(ActivityWithBuiltInDialogs parent){
		dialogs = parent;
	}
	
	public void onClick(View v) {
		try{
          dialogs.dismissDialog(6);
		}catch(Exception ioe){}	
    }
}
