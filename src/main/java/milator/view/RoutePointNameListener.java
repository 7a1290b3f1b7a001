/*
 * Passes a typed route point name to the editor, which relabels the selected point.
 */
package milator.view;

class RoutePointNameListener implements StringCallback {
	final RouteEditor routeEditor;
	RoutePointNameListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onString(String text) {
		routeEditor.renameRoutePoint(text);
	}
}
