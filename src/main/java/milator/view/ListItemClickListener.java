/*
 * Forwards item clicks to the owner's POI item handler. It casts the parent to ListView, so it
 * must only be attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
  final TrackNavigatorView owner;

  ListItemClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    owner.onPoiItemClick((ListView) parent, view, position, id);
  }

}
