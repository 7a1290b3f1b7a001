/*
 * The owner's context must be a TrackNavigatorActivity for the cast. Any failure to close dialog 1
 * is ignored, so the options are shown regardless.
 */
package milator.view;

import android.content.DialogInterface;

class TrackDialogListener implements DialogInterface.OnClickListener {
  final TrackNavigatorView owner;

  TrackDialogListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    //dismiss this dialog, then show the options
    TrackNavigatorActivity tna = (TrackNavigatorActivity) owner.getContext();
    try {
      tna.dismissDialog(1);
    } catch (Exception ignore) {
    }
    owner.showOptions();
  }

}
