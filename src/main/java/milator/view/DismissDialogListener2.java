/*
 * Dialog button handler that closes built-in dialog 1, the slot these classes use for message
 * dialogs, and swallows any exception raised by the dismissal.
 */
package milator.view;

import android.content.DialogInterface;

public class DismissDialogListener2 implements DialogInterface.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    public DismissDialogListener2( ActivityWithBuiltInDialogs dialogs )
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            this.dialogs.dismissDialog( 1 );
        }
        catch( Exception e )
        {
            //ignore
        }
    }
}
