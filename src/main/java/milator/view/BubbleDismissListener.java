/*
 * Hides its Bubble with GONE on a dismiss-button tap, so the view also gives up its layout space.
 */
package milator.view;

import android.view.View;

class BubbleDismissListener implements View.OnClickListener
{
    final Bubble owner;
    
    BubbleDismissListener( Bubble owner )
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        this.owner.setVisibility( View.GONE );
    }
}
