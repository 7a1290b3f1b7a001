/*
 * Forwards a right-arrow tap to the current right ArrowListener, passing the right button, and
 * ignores taps while none is set.
 */
package milator.view;

import android.view.View;

class RightArrowClickListener implements View.OnClickListener
{
    final BidirControls owner;
    
    RightArrowClickListener(BidirControls owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        if (this.owner.rightListener != null)
        {
            this.owner.rightListener.onArrowClick(this.owner.rightButton);
        }
    }
}
