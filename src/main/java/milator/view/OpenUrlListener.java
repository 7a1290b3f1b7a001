/*
 * Dialog button handler that closes dialog 2 and then opens the url held by its ExportException
 * owner in a viewing activity.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlListener implements DialogInterface.OnClickListener
{
    final ExportException owner;
    
    OpenUrlListener( ExportException e )
    {
        this.owner = e;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            this.owner.activity.dismissDialog( 2 );
        }
        catch( Exception e )
        {
            //ignore
        }
        // Failures to parse the url or start the view intent are ignored, so the button press
        // never throws.
        try
        {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(this.owner.url) );
            this.owner.activity.startActivity( intent );
        }
        catch( Exception e )
        {
            // ignore
        }
    }
}
