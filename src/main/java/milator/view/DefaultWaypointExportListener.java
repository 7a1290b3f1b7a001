/*
 * Dialog button listener that closes dialog 1 and, when built with prompting on, exports the
 * default waypoint set unless an export alert is already pending. The entry is looked up with the
 * same path and name pair that the waypoint list uses for its last row.
 */
package milator.view;

import android.content.DialogInterface;

import java.util.Vector;

import milator.config.Alerts;
import milator.importer.RouteStore;
import milator.importer.StoredEntry;
import milator.util.Logger;

class DefaultWaypointExportListener implements DialogInterface.OnClickListener {
    private boolean promptExport;
	final TrackNavigatorView host;

    public DefaultWaypointExportListener(TrackNavigatorView host, boolean prompt) {
		this.host = host;
        promptExport = prompt;
    }
   
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Exceptions from dismissing are swallowed so the export step still runs.
        try {
        	host.hostActivity.dismissDialog(1);
        } catch (Exception ex) {}

        if (promptExport) {
            if ( !host.hostActivity.isAlertPending(Alerts.EXPORT_ALERT) ) {
                // Set up for exporting ...
                RouteStore myRouteStore = RouteStore.getInstance();
                StoredEntry impTrack = myRouteStore.getWaypointEntry("__default_waypt__", "Default Way Points");
                Vector selWaypoints = new Vector();
                selWaypoints.addElement(impTrack);
                host.exportSelected(true, selWaypoints, null, 2);
            } else {
                Logger.info("Skipped export prompt because of ralert.");
            }
        }
    }
}
