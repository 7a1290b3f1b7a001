/*
 * Runs the track action picked from the action list dialog against the owner's selected track.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
  final TrackNavigatorView owner;

  DialogItemClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int selected, long id) {
    try {
      // Closing dialog 7 may throw, and that failure is ignored so the chosen action still runs.
      owner.hostActivity.dismissDialog(7);
    } catch (Exception ignore) {}
    // Positions outside the action label array are ignored. For example, with 3 labels only
    // positions 0 to 2 run an action.
    if (selected >= 0 && selected < owner.trackActionLabels.length) {
      owner.runTrackAction(owner.selectedTrackIndex, selected);
    }
  }

}
