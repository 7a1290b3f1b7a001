/*
 * Builds a pair of left and right arrow buttons from an inflated layout and routes their clicks to
 * two replaceable ArrowListener callbacks. Callers add getLayout() to their own view tree, then
 * set listeners and per-arrow visibility. Clicks reach the callbacks through
 * LeftArrowClickListener and RightArrowClickListener, which read the listener fields at click
 * time, so a later set replaces the target without rewiring anything else.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class BidirControls
{
    ImageButton leftButton;
    ImageButton rightButton;
    ArrowListener rightListener;
    ArrowListener leftListener;
    
    private LinearLayout layout;
    private Context context;
    
    public BidirControls( Context context )
    {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        // Inflated with a null parent, so the layout stays detached until a caller adds
        // getLayout() to a container.
        this.layout = (LinearLayout)inflater.inflate( 
            LayoutIds.bidir_iter_controls, null );
        
        this.leftButton = (ImageButton)this.layout.findViewById( ViewIds.left_arrow_button );
        this.rightButton = (ImageButton)this.layout.findViewById( ViewIds.right_arrow_button );
        
        this.rightListener = null;
        this.leftListener = null;
    }

    public LinearLayout getLayout()
    {
        return this.layout;
    }

    public void setVisibility(int visibility)
    {
        this.layout.setVisibility( visibility );
    }

    public void setRightListener(ArrowListener listener)
    {
        this.rightListener = listener;
        // A new click wrapper is installed on each call; with a null listener the button stays
        // clickable but the wrapper does nothing.
        this.rightButton.setOnClickListener(new RightArrowClickListener(this));
    }
    
    /**
     * Hiding uses INVISIBLE rather than GONE, so the hidden arrow keeps its space and the other
     * arrow does not shift; setVisibility is skipped when the state already matches.
     */
    public void setRightVisible( boolean visible )
    {
        int visibility = this.rightButton.getVisibility();
        if( visible )
        {
            if( visibility != View.VISIBLE )
            {
                this.rightButton.setVisibility( View.VISIBLE );
            }
        }
        else
        {
            if( visibility != View.INVISIBLE )
            {
                this.rightButton.setVisibility( View.INVISIBLE );
            }
        }
    }

    public void setLeftListener(ArrowListener listener)
    {
        this.leftListener = listener;
        this.leftButton.setOnClickListener( new LeftArrowClickListener(this) );
    }
    
    public void setLeftVisible( boolean visible )
    {
        int visibility = this.leftButton.getVisibility();
        if( visible )
        {
            if( visibility != View.VISIBLE )
            {
                this.leftButton.setVisibility( View.VISIBLE );
            }
        }
        else
        {
            if( visibility != View.INVISIBLE )
            {
                this.leftButton.setVisibility( View.INVISIBLE );
            }
        }
    }
}
