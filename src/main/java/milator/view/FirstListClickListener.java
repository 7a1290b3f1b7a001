/*
 * Forwards item clicks on the first list to ImportManagerView.onFirstListItemClick; the cast to
 * ListView holds because buildViews registers this listener on a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class FirstListClickListener implements AdapterView.OnItemClickListener {
    final ImportManagerView owner;

    FirstListClickListener(ImportManagerView manager) {
        owner = manager;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.onFirstListItemClick((ListView) parent, view, position, id);
    }
}
