/*
 * Ends an options screen. Without an error it goes back and then resumes any pending export. With
 * an error it stays on the screen and shows the message in dialog 1 under a Settings Error title.
 */
package milator.view;

import android.content.DialogInterface;
import android.view.View;

class SettingsResultListener implements OptionsCallback {
  final TrackNavigatorView owner;

  SettingsResultListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onFinished(View optionsView, boolean hasError, String message) {
    if (!hasError) {
      TrackNavigatorActivity tna = (TrackNavigatorActivity) owner.getContext();
      // Back navigation comes first, so the pending export resumes only after the options screen
      // is left.
      tna.handleBackPressed();
      owner.resumeExportIfPending();
    } else {
      TrackNavigatorActivity tna = (TrackNavigatorActivity) owner.getContext();
      tna.showMessageDialog("Settings Error", message, (DialogInterface.OnClickListener) null);
      tna.showDialog(1);
    }
  }
}
