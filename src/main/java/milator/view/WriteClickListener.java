/*
 * Any click on the attached view calls the owner's onDayEditToggle to switch day editing.
 */
package milator.view;

import android.view.View;

class WriteClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  WriteClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    owner.onDayEditToggle();
  }
}
