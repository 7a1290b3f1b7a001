/*
 * Click handler that reads the EditText's current text, trims surrounding whitespace and passes it
 * to the StringCallback. An empty field yields an empty string.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class InputConfirmListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
	final EditText input;
	final StringCallback callback;
	InputConfirmListener(ActivityWithBuiltInDialogs d, EditText input, StringCallback callback) {
		dialogs = d;
		this.input = input;
		this.callback = callback;
	}

	public void onClick(View v) {
		String text = input.getText().toString().trim();
		callback.onString(text);
	}
}
