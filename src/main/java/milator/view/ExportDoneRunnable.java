/*
 * Applies an export result on the UI thread: stores the file list on the controller, closes
 * progress dialog 0, shows the done or error text as dialog 1, then stops and unbinds the service.
 */
package milator.view;

import android.content.DialogInterface;

import java.util.Vector;

class ExportDoneRunnable implements Runnable {
  final TrackExportController owner;
  final Vector files;
  final boolean error;
  final String message;

  ExportDoneRunnable(TrackExportController owner, Vector files, boolean hasError, String message) {
    this.owner = owner;
    this.files = files;
    this.error = hasError;
    this.message = message;
  }

  @Override
  public void run() {
    this.owner.exportedFiles = this.files;
    try
    {
      this.owner.activity.dismissDialog(0);
    } catch (Exception localException1) {
    }
    try {
      DialogInterface.OnClickListener clicker = null;
      // The share listener is attached to the Ok button only when canSendEmail allows it;
      // otherwise a null listener is passed.
      if (this.owner.canSendEmail())
        clicker = this.owner.shareListener;
      this.owner.activity.showDialogWithButton(this.error ? "Track Export Error" : "Track Export Done", this.message, clicker, "Ok");

      this.owner.activity.showDialog(1);
    } catch (Exception localException2) {
    }
    this.owner.stopExport();
  }
}
