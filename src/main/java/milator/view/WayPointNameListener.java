/*
 * Passes a typed name to the editor, which retitles the selected way point.
 */
package milator.view;

class WayPointNameListener implements StringCallback {
	final RouteEditor routeEditor;
	WayPointNameListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onString(String text) {
		routeEditor.renameWayPoint(text);
	}
}
