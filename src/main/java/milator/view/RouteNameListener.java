/*
 * Passes the route name typed into the prompt on to the editor's save step.
 */
package milator.view;

class RouteNameListener implements StringCallback {
	final RouteEditor routeEditor;

	RouteNameListener(RouteEditor routeEditor) {
		this.routeEditor = routeEditor;
	}

	@Override
	public void onString(String text) {
		routeEditor.saveRoute(text);
	}
}
