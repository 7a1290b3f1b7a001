/*
 * Carries an import task's outcome from its background thread to the UI thread, where it calls
 * ImportController.onImportDone.
 */
package milator.view;

class ImportResultRunnable implements Runnable {
	private final ImportController controller;
	final boolean fetchFailed;
	final String error;
	ImportResultRunnable(final ImportController controller, boolean fetchFailed, String error) {
		this.controller = controller;
		this.fetchFailed = fetchFailed;
		this.error = error;
	}
	@Override
	public void run() {
		controller.onImportDone(fetchFailed, error);
	}
}
