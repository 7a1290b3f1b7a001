/*
 * Relays a tap on a Bubble's text to the bubble's callback, reading it at click time and doing
 * nothing when none is set.
 */
package milator.view;

import android.view.View;

class BubbleTextClickListener implements View.OnClickListener
{
    final Bubble owner;
    
    BubbleTextClickListener( Bubble owner )
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        if( this.owner.listener != null )
        {
            this.owner.listener.onBubbleClick();
        }
    }
}
