/*
 * When options finish, always goes back through the hosting activity, whatever the changed flag or
 * message. The owner's context must be a TrackNavigatorActivity for the cast.
 */
package milator.view;

import android.view.View;

class SettingsResultCloseListener implements OptionsCallback {
  final TrackNavigatorView owner;

  SettingsResultCloseListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onFinished(View optionsView, boolean changed, String message) {
    TrackNavigatorActivity tna = (TrackNavigatorActivity) owner.getContext();
    tna.handleBackPressed();
  }
}
