/*
 * Moves a tide prediction load result onto the UI thread and calls
 * StationTableDialogController.handleResult. That method shows an error or trial dialog on
 * failure, or loads a non-null list into the height table.
 */
package milator.view;

import milator.tide.StationSource;

class StationTableResultRunnable implements Runnable {
	private final StationTableDialogController controller;
	private final StationSource list;
	private final boolean fetchFailed;
	private final String error;
	private final int code;
	StationTableResultRunnable(final StationTableDialogController controller, final StationSource list, final boolean fetchFailed, final String error, final int code) {
		this.controller = controller;
		this.list = list;
		this.fetchFailed = fetchFailed;
		this.error = error;
		this.code = code;
	}
	@Override
	public void run() {
		controller.handleResult(list, fetchFailed, error, code);
	}
}
