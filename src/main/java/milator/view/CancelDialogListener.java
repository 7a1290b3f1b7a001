/*
 * Closes built-in dialog 4 when its view is clicked; any exception raised by the dismissal is
 * ignored, so the click itself never throws.
 */
package milator.view;

import android.view.View;

class CancelDialogListener implements View.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    CancelDialogListener( ActivityWithBuiltInDialogs dialogs )
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(View v)
    {
        try
        {
            this.dialogs.dismissDialog( 4 );
        }
        catch( Exception e )
        {
            // ignore
        }
    }
}
