/*
 * Captures a force-refresh flag and a search key so that running this Runnable later calls the
 * activity's showResult with them.
 */
package milator.view;

class StationRefreshRunnable implements Runnable {
	final StationCatalogKeyValueActivity activity;
	final boolean forceRefresh;
	final String searchKey;
	
	StationRefreshRunnable(StationCatalogKeyValueActivity activity, boolean forceRefresh, String searchKey) {
		this.activity = activity;
		this.forceRefresh = forceRefresh;
		this.searchKey = searchKey;
	}
	
	@Override
	public void run() {
		this.activity.showResult(forceRefresh, searchKey);
	}
}
