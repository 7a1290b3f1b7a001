/*
 * Lists the regions that ProductVariant allows, each row a coded label whose code is the region
 * index and whose text is the region name from MapStoreClient. Choosing a row starts
 * AddMapActivity with that index as a decimal string in the "country" extra.
 */
package milator.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.util.IntList;

/**
 * Renders the list of regions; selecting one opens AddMapActivity for it.
 */

public class CountryListActivity extends ActivityWithBuiltInDialogs {
    private LabelListAdapter labelAdapter;

    /**
     * Opens the selected region.
     */
    void onItemSelected(ListView parent, View view, int position, long id) {
	    Object obj = parent.getAdapter().getItem(position);
	    if (obj != null) {
	    	CodedLabel cl = (CodedLabel)obj;
	    	int code = cl.getCode(); // country code
	    	openAddMap(code);
	    }
    }
    private void openAddMap(int code) {
    	Intent i = new Intent(this, AddMapActivity.class);
        // The same decimal string form that AddMapActivity parses in its onCreate.
        i.putExtra("country", "" + code);
        startActivity(i);
    }
    private void showTitle() {
        setTitle("Select Region!!");
    }

    /**
     * Populates the list with the allowed regions.
     */
    private void populateList() {
    	showTitle();
		labelAdapter  = new LabelListAdapter(this);
		
		MapStoreClient client = MapStoreClient.getInstance();
		IntList indexList = ProductVariant.getAllowedIndices();
		int numEntries = indexList.getSize();
		for (int i=0; i<numEntries; i++) {
			// The label's code is the region index rather than the row, so a selection works for
			// any subset of allowed indices.
			short country = (short)indexList.getAt(i);
			String countryName = client.getCountryName(country);
			CodedLabel cl = new CodedLabel(country, countryName);
			labelAdapter.add(cl);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(labelAdapter);
		listView.setOnItemClickListener(new CountryItemClickListener(this));
		setContentView(listView);    	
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
		populateList();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		// Home-up finishes, id 9999 opens the home screen, and anything else is not handled.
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
