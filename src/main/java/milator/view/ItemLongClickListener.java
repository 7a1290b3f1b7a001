/*
 * Forwards each list long click to the owner's POI long-click handler. Its return value decides
 * whether the long click is consumed.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
  final TrackNavigatorView owner;

  ItemLongClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    return owner.onPoiLongClick(parent, view, position, id);
  }

}
