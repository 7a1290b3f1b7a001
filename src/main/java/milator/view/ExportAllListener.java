/*
 * Confirm handler for the export-all prompt: closes dialog 2 and then runs the controller's
 * pre-export checks, passing its flag as shareAfterExport.
 */
package milator.view;

import android.content.DialogInterface;

class ExportAllListener implements DialogInterface.OnClickListener {
    final TrackExportController owner;
    private boolean overwrite;
    
    public ExportAllListener(TrackExportController owner, boolean overwrite) {
        this.owner = owner;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
          this.owner.activity.dismissDialog(2);
        } catch (Exception localException) {
        }
        this.owner.exportAfterCheck(this.overwrite);
    }
}
