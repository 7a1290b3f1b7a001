/*
 * Region picker. It lists one coded label per region name from MapStoreClient, plus a favorites
 * entry, and routes each click by the label's code. Regions 0 and 1 open the tides and currents
 * menu, and regions 2, 3 and 7 go straight to their tide catalog. Code -1 opens favorites, and any
 * other code opens AddMapActivity for that region.
 */
package milator.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import milator.storage.MapStoreClient;

public class WeatherCountryListActivity extends ActivityWithBuiltInDialogs {
	private LabelListAdapter regionAdapter;
		
	void onItemClicked(ListView listView, View view, int idx, long id) {
		ListAdapter adapter = listView.getAdapter();
		Object obj = adapter.getItem(idx);
		if (obj == null)
         return;	
		CodedLabel label = (CodedLabel) obj;
		int code = label.getCode();
		onRegionSelected(code);
	}

	private void onRegionSelected(int code) {
		switch (code) {
		case 0:
			openCountry0Tides();
			break;
		case 1:
			openCountry1Tides();
			break;
		case 7:
			// Codes 7, 2 and 3 skip the menu and open the tide catalog directly.
			openTides(7);
			break;
		case 2:
			openTides(2);
			break;
		case 3:
			openTides(3);
			break;
		case -1:
			openFavorites();
			break;
		default:
			// Codes without a case open AddMapActivity with the code as a string extra; for
			// example, 5 becomes "5".
			Intent intent = new Intent(this, AddMapActivity.class);
			intent.putExtra("country", "" + code);
			startActivity(intent);
			break;
		}
	}
	
	private void openTides(int countryCode) {
		TidesAndCurrentsActivity.openTides(this, countryCode);
	}
	
	private void setRegionTitle() {
		String title = "Select Region!!";
		setTitle(title);
	}

	private void buildRegionList() {
		setRegionTitle();
		regionAdapter = new LabelListAdapter(this);
		
		MapStoreClient store = MapStoreClient.getInstance();
		// The list order (0, 1, 3, 7, 2, favorites) is for display only. Clicks are routed by
		// code.
		CodedLabel label = new CodedLabel((short) 0, store.getCountryName(0));
		regionAdapter.add(label);
		label = new CodedLabel((short) 1, store.getCountryName(1));
		regionAdapter.add(label);
		label = new CodedLabel((short) 3, store.getCountryName(3));
		regionAdapter.add(label);
		label = new CodedLabel((short) 7, store.getCountryName(7));
		regionAdapter.add(label);
		label = new CodedLabel((short) 2, store.getCountryName(2));
		regionAdapter.add(label);
		// -1 is the code onRegionSelected treats as favorites.
		label = new CodedLabel((short) -1, "Favorite Stations");
		regionAdapter.add(label);
		ListView listView = new ListView(this);
		listView.setAdapter(regionAdapter);
		listView.setOnItemClickListener(new WeatherCountryItemClickListener(this));
		setContentView(listView);
	}

	private void openCountry0Tides() {
		Intent intent = new Intent(this, TidesAndCurrentsActivity.class);
		intent.putExtra("country", "0");
		startActivity(intent);
	}
	
	private void openCountry1Tides() {
		Intent intent = new Intent(this, TidesAndCurrentsActivity.class);
		intent.putExtra("country", "1");
		startActivity(intent);
	}
	
	private void openFavorites() {
		TidesAndCurrentsActivity.openFavorites(this);
	}
	
	protected boolean onHomeSelected() {
		return finishActivity();
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildRegionList();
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
