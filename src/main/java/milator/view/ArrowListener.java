/*
 * Callback for a tap on one arrow of BidirControls; it receives the tapped button.
 */
package milator.view;

import android.view.View;

public interface ArrowListener
{
    public void onArrowClick(View v);
}
