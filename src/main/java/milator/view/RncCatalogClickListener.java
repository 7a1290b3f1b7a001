/*
 * Click handler that asks the owning RncCatalogActivity to refresh its catalog, whatever view was
 * clicked.
 */
package milator.view;

import android.view.View;

class RncCatalogClickListener implements View.OnClickListener {

	final RncCatalogActivity activity;
	
	RncCatalogClickListener(RncCatalogActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View view)
	{
	  activity.refreshCatalog();
	}
}
