/*
 * Forwards each view click, with the same view, to the wrapped listener; the activity reference is
 * stored beside it at construction.
 */
package milator.view;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	final View.OnClickListener listener;
	
	DelegatingClickListener(ActivityWithBuiltInDialogs dialogs,View.OnClickListener l){
		this.dialogs = dialogs;
		this.listener = l;
	}
	
	public void onClick(View v) {
	   listener.onClick(v);	
	}
	   
}
