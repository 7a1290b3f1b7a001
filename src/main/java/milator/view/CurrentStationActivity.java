/*
 * Shows a station's data in a table and fetches it through StationDataDialogController in one of
 * several modes. A fetch in progress is cancelled on pause or state save; if the controller
 * reports that it should resume, onResume restarts it with the last mode. The menu offers Daily,
 * Weekly and Monthly modes for stations of type code 1, and Add To Favorites for any station.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the current data of a station.
 */

public class CurrentStationActivity extends StationActivity {
	private TableAdapter tableAdapter;
	private StationDataDialogController dialogController = null;
	/**
	 * The last requested mode, kept so a resumed fetch uses it.
	 */
	private int fetchMode = 0;
	/**
	 * Set from the result of cancelFetch and cleared once the fetch is restarted.
	 */
	private boolean fetchResume = false;
	
    private void fetchData(int mode) {
    	fetchMode = mode;
    	// A new controller for each fetch, always given the same table adapter.
    	dialogController = new StationDataDialogController(this, tableAdapter, station);
    	dialogController.startFetch(mode, false);
    }

	private void cancelFetch() {
		if (dialogController != null) {
			fetchResume = dialogController.cancelFetch();
			dialogController = null;
		}
	}

    @Override
	protected void onPause() {
    	cancelFetch();
		super.onPause();
	}

    @Override
	protected void onResume() {
		super.onResume();
		// A fetch cancelled at pause starts again.
		if (fetchResume && tableAdapter != null) {
			fetchResume = false;
			fetchData(fetchMode);
		}
	}

    private void buildTable() {
    	tableAdapter = new TableAdapter(this, station);
		setContentView(tableAdapter.getRootView());
    }
    
	protected boolean handleHomeUp() {
		return finishActivity();
	}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a station no table is built and no fetch is started.
		if (station != null) {
			buildTable();
			fetchData(0);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		if (station != null) {
			if (station.getTypeCode() == 1) {
				// Menu ids 0 to 2 are passed straight through as fetch modes in
				// onOptionsItemSelected.
				menu.add(0, 0,  0, "Daily");
				menu.add(0, 1, 0, "Weekly");
				menu.add(0, 2, 0, "Monthly");
			}
			menu.add(0, 3, 0, "Add To Favorites");
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				retval = handleHomeUp();
				break;
			case 0:
				fetchData(0);
				break;
			case 1:
				fetchData(1);
				break;
			case 2:
				fetchData(2);
				break;
			case 3:
				startLoader();
				break;
			case 9999:
				retval = openHome(this);
				break;
		// Unknown ids return false so the framework can handle them.
		default:
			retval = false;
		}
		return retval;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// cancel any pending fetch.
		cancelFetch();
		super.onSaveInstanceState(outState);
	}
}
