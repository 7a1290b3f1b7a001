/*
 * Forwards a left-arrow tap to the current left ArrowListener, passing the left button, and
 * ignores taps while none is set.
 */
package milator.view;

import android.view.View;

class LeftArrowClickListener implements View.OnClickListener
{
    final BidirControls owner;
    
    LeftArrowClickListener( BidirControls controls )
    {
        this.owner = controls;
    }
    
    @Override
    public void onClick(View v)
    {
        if( this.owner.leftListener != null )
        {
            this.owner.leftListener.onArrowClick( this.owner.leftButton );
        }
    }
}
