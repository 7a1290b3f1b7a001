/*
 * Closes dialog 2, ignoring any error from that, then opens the rating page with the owner's
 * context. The rating page opens even if closing fails.
 */
package milator.view;

import android.content.DialogInterface;
import milator.rating.LocationTracker;

class OkDialogListener implements DialogInterface.OnClickListener {
  final TrackNavigatorView owner;

  OkDialogListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      owner.hostActivity.dismissDialog(2);
    } catch (Exception ee) {}
    LocationTracker.showRatingPage(owner.getContext());
  }

}
