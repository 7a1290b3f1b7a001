/*
 * Offers three ways to get charts for one region, whose index arrives as a decimal string in the
 * "country" extra. onCreate parses and validates the index, then buildView lists three coded
 * labels. A selection is dispatched by the label's code, not its row, to the visual area screen,
 * the chart catalog or chart search, each started with the same index. A missing, unparsable or
 * invalid index shows a toast and finishes the activity.
 */
package milator.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import milator.storage.BaseMapUtils;
import milator.storage.MapStoreClient;

/**
 * Provides the options for each country.
 * 1. Visual Select/download area
 * 2. Search/Download.
 * 3. Catalog/Download.
 */

public class AddMapActivity extends ActivityWithBuiltInDialogs {
	private int countryCode;
    private LabelListAdapter labelAdapter;

    /**
     * Dispatches the selected option.
     */
    void onItemSelected(ListView parent, View view, int position, long id) {
	    Object obj = parent.getAdapter().getItem(position);
	    if (obj != null) {
	    	// buildView fills the adapter only with CodedLabel items, so the cast holds.
	    	CodedLabel cl = (CodedLabel)obj;
	    	int code = cl.getCode();
	    	dispatchItem(code);
	    }
    }
    private void buildView(int countryCode) {
    	updateTitle();
		labelAdapter  = new LabelListAdapter(this);
		// Rows are added in code order 2, 0, 1, so tapping the first row gives code 2 and opens
		// the visual area screen.
		CodedLabel clHello = new CodedLabel((short) 2, "Visual Download/Select Area");
		labelAdapter.add(clHello);
		CodedLabel clCatalog = new CodedLabel((short) 0, "Chart Catalog");
		labelAdapter.add(clCatalog);
		CodedLabel clSearch = new CodedLabel((short) 1, "Search Charts");
		labelAdapter.add(clSearch);
		 
		ListView listView = new ListView(this);
		listView.setAdapter(labelAdapter);
		listView.setOnItemClickListener(new AddMapItemClickListener(this));

		setContentView(listView);
    }
    private void dispatchItem(int code) {
    	// Codes other than 0, 1 and 2 do nothing.
    	switch(code) {
    	case 1:
    		openSearch();
    		break;
    	case 0:
    		launchCatalog();
    		break;
    	case 2:
    		openHello();
    		break;
    	}
    }
    private void showInvalidCountry() {
    	Toast.makeText(this, "Illegal country code use for starting the activity : AddMapActivity.",
    			Toast.LENGTH_LONG).show();
    	finish();
    }
    private void updateTitle() {
    	// -1 means no country, so the title ends with an empty name.
    	String country = (countryCode != -1)?(MapStoreClient.getInstance().getCountryName(countryCode)):""; //$NON-NLS-1$
    	setTitle("Download Marine Charts for " + country + "!!"); //$NON-NLS-1$
    }
	protected boolean handleHomeUp() {
		return finishActivity();
	}
    private void openSearch() {
        Intent i = new Intent(this, SearchMapActivity.class);
        // Passed as a decimal string, the same form this activity's onCreate reads.
        i.putExtra("country", "" + countryCode);
        startActivity(i);
    }
    private void launchCatalog() {
    	CatalogLoader.launchCatalog(this, countryCode, "top.top");
    }
    private void openHello() {
    	Intent intent = new Intent(this, HelloActivity.class);
    	intent.putExtra("mode", "mm");
		String baseMapKey = BaseMapUtils.getBaseMapKey(countryCode, 0);
		String baseMapName = BaseMapUtils.getBaseMapName(countryCode);
    	intent.putExtra("key", baseMapKey);
    	intent.putExtra("name", baseMapName);
    	intent.putExtra("sl", "sa");
    	startActivity(intent);
    }
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extras bundle, non-numeric text or an index rejected by isValidRegionIndex
			// all end in the catch below.
			countryCode = Integer.parseInt(getIntent().getExtras().getString("country"));
			if (!MapStoreClient.isValidRegionIndex(countryCode)) {
				throw new IllegalStateException("Invalid country code"); //$NON-NLS-1$
			}
		} catch(Exception ignored) {
			showInvalidCountry();
			// Returns before buildView, so no list is built for a bad index.
			return;
		}
		buildView(countryCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		// Home-up finishes, id 9999 opens the home screen, and any other item is reported as not
		// handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				retval = handleHomeUp();
				break;
			case 9999:
				retval = openHome(this);
			break;
		}
		return retval;
	}


}
