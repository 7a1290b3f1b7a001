/*
 * Forwards item clicks to the owner's map item handler. It casts the parent to ListView, so
 * attaching it to another adapter view type makes the click throw.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class StationItemClickListener2 implements AdapterView.OnItemClickListener {
  final TrackNavigatorView owner;

  StationItemClickListener2(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    owner.onMapItemClick((ListView) parent, view, position, id);
  }

}
