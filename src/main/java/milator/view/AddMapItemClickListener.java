/*
 * Forwards list item taps to the owning AddMapActivity, casting the parent to ListView and passing
 * view, position and id through unchanged.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class AddMapItemClickListener implements AdapterView.OnItemClickListener
{
    final AddMapActivity activity;
    
    AddMapItemClickListener( AddMapActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        this.activity.onItemSelected( (ListView)parent, view, position, id );
    }
}
