/*
 * Opens the detail screen for one tide station and, in some cases, requires key activation first.
 * launchSelectedStation checks ensureActivated, which shows the activation prompt and refuses when
 * ProductVariant.isPlaybookFamily is true and no favorites are stored. Otherwise it picks an
 * activity from the station's type code and passes the station's fields as string extras. start
 * shows the prompt unconditionally, and cancel stops any pending activation.
 */
package milator.view;

import android.content.Intent;

import java.util.Vector;

import milator.storage.MapStore;
import milator.storage.ProductVariant;
import milator.tide.StationReading;

class TideStationLauncher {

    TideStationLauncher(ActivityWithBuiltInDialogs _activity,
        StationReading st) {
        activationController = null;
        activity = _activity;
        station = st;
        activationController = null;
    }

    private void launchStationActivity(StationReading st) {
        if (ensureActivated()) {
            Intent intent = null;
            // Type 0 opens HighLowTideActivity and types 1 and 2 open CurrentStationActivity; any
            // other type starts nothing.
            int typeCode = st.getTypeCode();
            if (0 == typeCode) {
                intent = new Intent(activity, HighLowTideActivity.class);
            }
            else if (1 == typeCode || 2 == typeCode) {
                intent = new Intent(activity, CurrentStationActivity.class);
            }

            if (null != intent) {
                intent.putExtra("stationid", st.getName());
                intent.putExtra("stationname", st.getState());
                intent.putExtra("longitude", "" + st.getLatitude());
                intent.putExtra("latitude", "" + st.getLongitude());
                intent.putExtra("type", "" + typeCode);
                activity.startActivity(intent);
            }
        }
    }

    private boolean ensureActivated() {
        boolean ensureActivated = false;
        boolean areAllFree = false;
        boolean isPlaybook = false;
        MapStore mapStore = MapStore.getInstance();
        Vector favorites = mapStore.getFavorites();
        // A null or empty favorites list counts as all free.
        if (null == favorites || 0 == favorites.size()) {
            areAllFree = true;
        }
        isPlaybook = ProductVariant.isPlaybookFamily();

        if (areAllFree && isPlaybook) {
            // A new controller replaces any earlier one, so cancel only reaches the most recent
            // prompt.
            activationController = new ActivationController(activity, null);
            activationController.showActivationPrompt();
            ensureActivated = false;
        }
        else {
            ensureActivated = true;
        }

        return ensureActivated;
    }

    public void cancel() {
        // Does nothing if no prompt was ever shown; otherwise it stops verification and forgets
        // the controller.
        if (null != activationController) {
            activationController.cancel();
            activationController = null;
        }
    }

    public void start() {
        activationController = new ActivationController(activity, null);
        activationController.showActivationPrompt();
    }

    public void launchSelectedStation() {
        if (null != station) {
            launchStationActivity(station);
        }
    }
    private ActivityWithBuiltInDialogs activity;
    private StationReading station;
    private ActivationController activationController;
}
