/*
 * Any click on the attached view asks the owner to delete the currently selected map tracks.
 */
package milator.view;

import android.view.View;

class SimpleActionClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  SimpleActionClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.deleteSelectedMapTracks();
  }
}
