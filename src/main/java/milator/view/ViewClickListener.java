/*
 * Any click on the attached view asks the owner to delete the selected day tracks.
 */
package milator.view;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  ViewClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.deleteSelectedDayTracks();
  }
}
