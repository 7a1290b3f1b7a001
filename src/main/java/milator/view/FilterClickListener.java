/*
 * Any click on the attached view asks the owner to view the currently selected tracks.
 */
package milator.view;

import android.view.View;

class FilterClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  FilterClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.viewSelectedTracks();
  }
}
