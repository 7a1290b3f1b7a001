/*
 * Hands the entered name to the editor, which places a new way point with it.
 */
package milator.view;

class NewWayPointNameListener implements StringCallback {
	final RouteEditor routeEditor;
	NewWayPointNameListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onString(String text) {
		routeEditor.addWayPoint(text);
	}
}
