/*
 * Closes dialog 2 and ignores failures. It then fetches the rating stats text and sets it as the
 * message dialog's content with no click handler, and finally shows dialog 1.
 */
package milator.view;

import android.content.DialogInterface;
import milator.rating.LocationTracker;

class RatingStatsDialogListener implements DialogInterface.OnClickListener {
  final TrackNavigatorView owner;

  RatingStatsDialogListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      owner.hostActivity.dismissDialog(2);
    } catch (Exception ee) {
      //its a minor deal to close dialog
    }
    String message = LocationTracker.getRatingStats(owner.hostActivity);
    // The message text is set before showDialog(1) is called, so dialog 1 is asked to show only
    // after its content is in place.
    owner.hostActivity.showMessageDialog("Rating stats ", message, (DialogInterface.OnClickListener) null);
    owner.hostActivity.showDialog(1);
  }

}
