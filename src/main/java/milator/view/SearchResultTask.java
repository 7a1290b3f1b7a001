/*
 * Holds a finished POI search, with its error flag, message and result list, and replays it on the
 * UI thread through showSearchResult.
 */
package milator.view;

import milator.poi.WaypointCollection;

class SearchResultTask implements Runnable {
	private boolean hasError;
	private String text;
	private WaypointCollection list;
	final MapContainerView owner;
	
	public SearchResultTask(MapContainerView owner, boolean hasError, String text,
			WaypointCollection list) {
		this.owner = owner;
		this.hasError = hasError;
		this.text= text;
		this.list= list;
	}

	@Override
	public void run() {
		owner.showSearchResult(hasError, text, list);
	}
}
