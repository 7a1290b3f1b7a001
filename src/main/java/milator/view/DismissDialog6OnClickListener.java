/*
 * Another view click handler for dialog 6: it dismisses that dialog through the activity and drops
 * any exception.
 */
package milator.view;

import android.view.View;

class DismissDialog6OnClickListener implements View.OnClickListener {
    final ActivityWithBuiltInDialogs dialogs;
	
    DismissDialog6OnClickListener(ActivityWithBuiltInDialogs dialogs){
		this.dialogs = dialogs;
	}
	public void onClick(View v) {
       try{
            dialogs.dismissDialog(6);
	    }catch(Exception ioe){}	
    }
}
