/*
 * Screen hosting a StationListPanel in one of two modes. Mode 1 is favorites, chosen when the
 * "mode" extra equals "favorites". Mode 0 is catalog mode, where the country code, catalog key and
 * type come from the launch intent and are validated first. The panel's root view becomes the
 * content and is refreshed once. Menu item 0 reloads stations, and pausing or saving state cancels
 * the panel's tasks.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import milator.storage.MapStoreClient;

public class StationListActivity extends ActivityWithBuiltInDialogs  {
	private int countryCode;
	private String catalogKey;
	private int catalogType;
	private int mode;
	private StationListPanel view;

	private void showInvalidArgsError() {
		Toast toast = Toast.makeText(this, "Illegal country code or key or catalogtype use for starting the activity : StationCatalogKeyValueActivity.", Toast.LENGTH_LONG);
		toast.show();
		finish();
	}
	
	private void releaseView() {
		if (view != null)
			view.cancelTasks();
	}
	
	protected boolean onHomeSelected() {
		return finishActivity();
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = 0;
		try {
			Bundle b = getIntent().getExtras();
			String modeStr = b.getString("mode");
			// Any other value, including null or empty, leaves mode at 0.
			if ((modeStr != null) && !modeStr.equals("") && modeStr.equals("favorites"))
			       mode = 1;
			if (mode == 0) {
				String countryCodeStr = b.getString("country");
				countryCode = Integer.parseInt(countryCodeStr);
	    		if (!MapStoreClient.isValidRegionIndex(countryCode))
	    			throw new IllegalStateException("Invalid country code");
	    		String key = b.getString("key");
	    		if ((key == null) || key.equals(""))
	    			throw new IllegalStateException("Invalid catalog key");
	    		catalogKey = key;
	    		String keyType = b.getString("ctype");
	    		if ((keyType == null) || keyType.equals(""))
	    			throw new IllegalStateException("Invalid catalog type");
	    		catalogType = Integer.parseInt(keyType);
			} else {
				// Favorites mode has no catalog, so fixed placeholder values are passed to the
				// panel.
				countryCode = -1;
				catalogType = -1;
				catalogKey = "";
			}
		} catch (Exception e) {
			showInvalidArgsError();
			// On bad input the panel is never created and view stays null. releaseView and the
			// menu handler both check for that.
			return;
		}
		// The panel is built only after the extras pass validation, then refreshed once it is the
		// content view.
		view = new StationListPanel(this, mode, countryCode, catalogType, catalogKey);
		setContentView(view.getRootView());
		view.refresh();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		menu.add(0, 0, 0, "Register");
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = false;
		switch (menuItem.getItemId()) {
		case 0:
			// view is null when onCreate stopped on bad extras. In that case the item reports
			// unhandled.
			if (view != null) {
				view.loadStations();
				retValue = true;
			}
			break;
		case android.R.id.home:
			retValue =  onHomeSelected();
			break;
		case 9999:
			retValue = openHome(this);
			break;
		default:
			break;
		}
		return retValue;
	}
	
	protected void onPause() {
		releaseView();
		super.onPause();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		releaseView();
		super.onSaveInstanceState(outState);
	}
}
