/*
 * Click handler that starts a search through the owning activity's runSearch.
 */
package milator.view;

import android.view.View;

class SearchButtonClick implements View.OnClickListener {
	final SearchMapActivity activity;
	
	SearchButtonClick(SearchMapActivity instance) {
		activity = instance;
	}

	@Override
	public void onClick(View v) {		
		activity.runSearch();
	}
}
