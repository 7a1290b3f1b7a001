/*
 * Ok handler for a text prompt: trims the entered text and hands it to the StringCallback; it does
 * not dismiss any dialog itself.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class PromptOkListener implements View.OnClickListener
{
    final EditText text;
    final ActivityWithBuiltInDialogs dialogs;
    final StringCallback callback;
    
    PromptOkListener( ActivityWithBuiltInDialogs dialogs, EditText text, StringCallback callback )
    {
        this.dialogs = dialogs;
        this.text = text;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View v)
    {
        String result = this.text.getText().toString().trim();
        this.callback.onString( result );
    }
}
