/*
 * Forwards item clicks to the tides activity's onItemClicked handler. It casts the parent to
 * ListView, so it must only be attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class TidesItemClickListener implements AdapterView.OnItemClickListener {
  final TidesAndCurrentsActivity activity;

  TidesItemClickListener(TidesAndCurrentsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    activity.onItemClicked((ListView) parent, view, position, id);
  }

}
