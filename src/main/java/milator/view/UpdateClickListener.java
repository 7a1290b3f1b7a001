/*
 * Any click on the attached view toggles the owner's map edit mode.
 */
package milator.view;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  UpdateClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.toggleMapEditMode();
  }
}
