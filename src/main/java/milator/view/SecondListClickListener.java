/*
 * Forwards item clicks on the second list to ImportManagerView.onSecondListItemClick; the cast to
 * ListView holds because buildViews registers this listener on a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class SecondListClickListener implements AdapterView.OnItemClickListener {
    final ImportManagerView owner;

    SecondListClickListener(ImportManagerView manager) {
        owner = manager;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.onSecondListItemClick((ListView) parent, view, position, id);
    }
}
