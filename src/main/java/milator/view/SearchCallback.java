/*
 * Forwards the text entered in the POI search dialog to startPoiSearch.
 */
package milator.view;

class SearchCallback implements StringCallback {
	final MapContainerView owner;
	SearchCallback(MapContainerView x) {
		this.owner = x;
	}
	@Override
	public void onString(String text) {
    	owner.startPoiSearch(text);
	}
}
