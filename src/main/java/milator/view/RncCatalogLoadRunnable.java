/*
 * Deferred call to RncCatalogActivity.showLoadResult with the reload flag and catalog key captured
 * at construction, run on whatever thread it is posted to.
 */
package milator.view;

class RncCatalogLoadRunnable implements Runnable {
	final RncCatalogActivity activity;
	final boolean forceReload;
	final String catalogKey;
	
	RncCatalogLoadRunnable(RncCatalogActivity activity, boolean forceReload, String catalogKey)
	{
		this.activity = activity;
		this.forceReload = forceReload;
		this.catalogKey = catalogKey;
	}
  @Override
  public void run()
  {
    activity.showLoadResult(forceReload, catalogKey);
  }
}
