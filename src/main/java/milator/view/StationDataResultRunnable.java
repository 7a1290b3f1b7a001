/*
 * Moves a station data fetch result onto the UI thread and calls
 * StationDataDialogController.handleResult. There, a true flag selects the error path, code 2
 * shows the trial dialog, and a non-null table is otherwise shown.
 */
package milator.view;

import milator.tide.ElementSource;

 class StationDataResultRunnable implements Runnable {
	private final StationDataDialogController controller;
	private final ElementSource table;
	private final boolean fetchFailed;
	private final String error;
	private final int code;
	StationDataResultRunnable(final StationDataDialogController controller, final ElementSource table, final boolean fetchFailed, final String error, final int code) {
		this.controller = controller;
		this.table = table;
		this.fetchFailed = fetchFailed;
		this.error = error;
		this.code = code;
	}
	@Override
	public void run() {
		controller.handleResult(table, fetchFailed, error, code);
	}
}
