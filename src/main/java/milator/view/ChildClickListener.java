/*
 * Passes every child click of an expandable list unchanged to the owner's waypoint child handler.
 * That handler's boolean result tells the list whether the click was consumed.
 */
package milator.view;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
  final TrackNavigatorView owner;

  ChildClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent,
                              View view,
                              int groupPosition,
                              int childPosition, long id) {
    return owner.onWaypointChildClick(parent, view, groupPosition, childPosition, id);
  }

}
