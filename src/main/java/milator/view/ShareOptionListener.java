/*
 * Confirm handler for the share question: keeps the tracks and flag chosen when the question was
 * asked, closes dialog 2, then runs exportSelected with them so the usual checks still apply.
 */
package milator.view;

import android.content.DialogInterface;

import milator.storage.TrackExporter;

class ShareOptionListener implements DialogInterface.OnClickListener {
    final TrackExportController owner;
    private TrackExporter track;
    private boolean overwrite;

    public ShareOptionListener(TrackExportController owner,
            TrackExporter track, boolean overwrite) {
        this.owner = owner;
        this.track = track;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            this.owner.activity
                    .dismissDialog(2);
        } catch (Exception localException) {
        }
        this.owner.exportSelected(this.track, this.overwrite);
    }
}
