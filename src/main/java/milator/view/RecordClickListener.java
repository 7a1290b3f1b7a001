/*
 * Any click on the attached view asks the owner to play the currently selected tracks.
 */
package milator.view;

import android.view.View;

class RecordClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  RecordClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.playSelectedTracks();
  }
}
