/*
 * Carries one load result captured in CatalogLoader.onLoaded so it can be posted to the UI thread,
 * where run passes the fields unchanged to handleResult.
 */
package milator.view;

import java.util.Vector;

class CatalogResultRunnable implements Runnable {
	final CatalogLoader owner;
	final int country;
	final Vector items;
	final boolean error;
	final String errorMessage;

	CatalogResultRunnable(CatalogLoader owner, int country, Vector items, boolean error, String errorMessage)
	{
		this.owner = owner;
		this.country = country;
		this.items = items;
		this.error = error;
		this.errorMessage = errorMessage;
	}
	
	@Override
	public void run() {
		owner.handleResult(country, items, error, errorMessage);
	}
}
