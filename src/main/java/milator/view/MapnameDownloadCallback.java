/*
 * Task that calls cancelRefresh on the download screen when it is executed.
 */
package milator.view;

import milator.util.Task;

class MapnameDownloadCallback implements Task {

	final MapnameDownloadScreen screen;

	MapnameDownloadCallback(MapnameDownloadScreen screen) {
		this.screen = screen;
	}

	public void execute() {
		screen.cancelRefresh();
	}

}
