/*
 * Holds one route notification so MapContainerView can replay it on the UI thread through
 * updateRouteAssistance, which drops it while auto rotation is suspended.
 */
package milator.view;

class RouteUpdateTask implements Runnable {
	final MapContainerView owner;
	final int index;
	final String label;
	final String error;
	final long eta;

	RouteUpdateTask(MapContainerView easelView, int index,
			String label, String error, long eta) {
		this.owner = easelView;
		this.index = index;
		this.label = label;
		this.error = error;
		this.eta = eta;
	}

	@Override
	public void run() {
		owner.updateRouteAssistance(index, label, error, eta);
	}
};
