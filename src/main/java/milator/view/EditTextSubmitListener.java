/*
 * On a view click, reads the text field, trims its leading and trailing whitespace, and hands the
 * result to a string callback.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class EditTextSubmitListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	final EditText text;
	final StringCallback listener;
	
	EditTextSubmitListener(ActivityWithBuiltInDialogs parent,EditText text,StringCallback l){
		dialogs = parent;
		this.text = text;
		listener = l;
	}

	public void onClick(View v) {
		// A blank field becomes an empty string, which is still passed to the callback.
		String query = text.getText().toString().trim();
		listener.onString(query);
	}
	

}
