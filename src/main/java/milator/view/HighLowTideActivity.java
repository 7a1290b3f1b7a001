/*
 * Shows a tide height table for the activity's station and loads daily (0), weekly (1) or monthly
 * (2) data into it through a StationTableDialogController. The menu picks the range, and Monthly
 * appears only when CatalogStore allows the station's name and type. Pausing or saving state
 * cancels any fetch; tideResume keeps cancelFetch's answer, and onResume uses it to restart the
 * last range.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import milator.tide.CatalogStore;

public class HighLowTideActivity extends StationActivity {
    private HeightTableAdapter tideView;
    /**
     * Null when no fetch is tracked; each startTideView replaces it with a new controller.
     */
    private StationTableDialogController tideLoader = null;
    /**
     * The last requested range, reused by onResume.
     */
    private int tideType = 0;
    private boolean tideResume = false;

    private void startTideView(int type) {
	tideType = type;
	tideLoader = new StationTableDialogController(this, tideView, station);
	tideLoader.startFetch(type, false);
    }
    
    private void stopTideView() {
	if (tideLoader != null) {
	    // The result of cancelFetch decides whether onResume starts the fetch again.
	    tideResume = tideLoader.cancelFetch();
	    tideLoader = null;
	}
    }

    private void createTideView() {
	tideView = new HeightTableAdapter(this);
	setContentView(tideView.getRootView());
    }

    protected boolean failAndFinish() {
	return finishActivity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no station, neither the view nor a fetch is created, and tideView stays null, so
        // onResume never restarts.
        if (station != null) {
            createTideView();
            startTideView(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addHomeItem(menu);
        menu.add(0, 0, 0, "Daily");
        menu.add(0, 1, 0, "Weekly");
        // With no station, Monthly is offered by default.
        boolean isAllStations = true;
        if (station != null) {
            String stationName = station.getName();
            int stationType = station.getTypeCode();
            isAllStations = CatalogStore.getInstance().isAllowedName(stationName, stationType);
        }
        if (isAllStations) {
            menu.add(0, 2, 0, "Monthly");
        }
        menu.add(0, 3, 0, "Add To Favorites");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0: {
            startTideView(0);
            break;
        }
        case 1: {
            startTideView(1);
            break;
        }
        case 2: {
            startTideView(2);
            break;
        }
        case 3: {
            startLoader();
            break;
        }
        case 9999: {
            return openHome(this);
        }
        case android.R.id.home:
            // Up navigation ends the activity through failAndFinish instead of opening home.
            return failAndFinish();
        default:
            return false;
        }
        
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPause() {
	// Any fetch is cancelled before the activity pauses or saves its state, and restarted on resume.
	stopTideView();
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The flag is cleared before refetching, so a later resume does not restart unless a new
	// cancel sets it again.
	if (tideResume && tideView != null) {
	    tideResume = false;
	    startTideView(tideType);
	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// When onPause has already run, tideLoader is null and this call does nothing.
	stopTideView();
	super.onSaveInstanceState(outState);
    }
}
