/*
 * Menu screen for one country's tides and currents. onCreate validates the "country" extra and
 * builds a list of coded labels; a click opens tide predictions, tidal currents, active current
 * stations or favorites. Catalog screens open through StationCatalogLoader with catalog type 0, 1
 * or 2 and that type's top-level key from CatalogStore. Favorites open StationListActivity in
 * favorites mode. The static openTides and openFavorites are also called from other screens.
 */
package milator.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import milator.storage.MapStoreClient;
import milator.tide.CatalogStore;

public class TidesAndCurrentsActivity extends ActivityWithBuiltInDialogs {
	private int countryCode;
	private LabelListAdapter adapter;
	
	private void buildMenu(int countryCode) {
		updateTitle();
		adapter = new LabelListAdapter(this);
		// onMenuItemChosen switches on each label's code, not on its list position, so the rows
		// can be reordered freely.
		CodedLabel label = new CodedLabel((short) 0, "High/Low Tide Predictions");
		adapter.add(label);
		label = new CodedLabel((short) 3, "Tidal Current Predictions");
		adapter.add(label);
		// Active current stations are listed only for country 0.
		if (countryCode == 0) {
			label = new CodedLabel((short) 1, "Active Current Stations");
			adapter.add(label);
		}
		label = new CodedLabel((short) 2, "Favorite Stations");
		adapter.add(label);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TidesItemClickListener(this));
		setContentView(listView);
	}
	
	/**
	 * Opens catalog type 0 for the country, starting at that catalog's top-level key.
	 */
	public static void openTides(Activity returnActivity, int countryCode) {
		CatalogStore store = CatalogStore.getInstance();
		String key = store.getTopName(countryCode, 0);
		StationCatalogLoader.launchCatalogActivity(returnActivity, countryCode, 0, key);
	}
	
	public static void openFavorites(Activity returnActivity) {
		// Only the mode extra is sent, since favorites mode needs no country, key or type.
		Intent intent = new Intent(returnActivity, StationListActivity.class);
		intent.putExtra("mode", "favorites");
		returnActivity.startActivity(intent);	
	}
	
	void onItemClicked(ListView listView, View view, int idx, long id) {
		ListAdapter adapter = listView.getAdapter();
		Object obj = adapter.getItem(idx);
		if (obj == null)
         return;	
		CodedLabel label = (CodedLabel) obj;
		onMenuItemChosen(label.getCode());
	}

	/**
	 * Codes do not equal catalog types: code 3 opens type 1 and code 1 opens type 2. Unknown codes
	 * do nothing.
	 */
	private void onMenuItemChosen(int item) {
		switch (item) {
		case 3:
			openCurrents();
			break;
		case 1:
			openActiveCurrents();
			break;
		case 2:
			openFavorites(this);
			break;
		case 0:
			openTides(this, countryCode);
			break;
		default:
			break;
		}
	}

	private void showInvalidCountryError() {
		Toast toast = Toast.makeText(this, "Illegal country code use for starting the activity : TidesAndCurrentsActivity.", Toast.LENGTH_LONG);
		toast.show();
		finish();
	}
	
	private void updateTitle() {
		String countryName = "";
		// A code of -1 skips the store lookup and leaves the name empty.
		if (countryCode != -1) {
			MapStoreClient store = MapStoreClient.getInstance();
			countryName = store.getCountryName(countryCode);
		}
		setTitle("Tides & Currents for " + countryName + "!!");
	}
	
	private void openCurrents() {
		CatalogStore store = CatalogStore.getInstance();
		String key = store.getTopName(countryCode, 1);
		StationCatalogLoader.launchCatalogActivity(this, countryCode, 1, key);
	}
	
	private void openActiveCurrents() {
		CatalogStore store = CatalogStore.getInstance();
		String key = store.getTopName(countryCode, 2);
		StationCatalogLoader.launchCatalogActivity(this, countryCode, 2, key);
	}
	
	protected boolean onHomeSelected() {
		return finishActivity();
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing bundle, a non-numeric value or an unknown region ends in the toast and
			// finish, before any menu is built.
			Bundle b = getIntent().getExtras();
			String countryCodeStr = b.getString("country");
			countryCode = Integer.parseInt(countryCodeStr)
					;
    		if (!MapStoreClient.isValidRegionIndex(countryCode))
    			throw new IllegalStateException("Invalid country code");
		} catch (Exception e) {
			showInvalidCountryError();
			return;
		}
		buildMenu(countryCode);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = false;
		switch (menuItem.getItemId()) {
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
}
