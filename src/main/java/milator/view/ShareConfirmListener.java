/*
 * Done-dialog button handler: closes dialog 1, ignoring dismissal errors, then asks the controller
 * to offer email sharing.
 */
package milator.view;

import android.content.DialogInterface;

class ShareConfirmListener implements DialogInterface.OnClickListener {
  final TrackExportController owner;
  
  ShareConfirmListener(TrackExportController owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      this.owner.activity.dismissDialog(1);
    } catch (Exception localException) {
    }
    this.owner.offerEmail();
  }
}
