/*
 * Every check-state change calls the owner's select-all toggle. The new checked value and the
 * button are ignored, so each change simply toggles.
 */
package milator.view;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  final TrackNavigatorView owner;

  CheckedChangeListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked) {
    owner.toggleSelectAll();
  }
}
