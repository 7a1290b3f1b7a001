/*
 * Runnable that carries a loaded NodeTree, a local name and the forceRefresh flag to
 * MapnameDownloadScreen.onListLoaded, so the result can be handed over as a unit of work.
 */
package milator.view;

import milator.util.NodeTree;

class MapnameDownloadRunnable implements Runnable {

	final MapnameDownloadScreen screen;
	boolean forceRefresh;
	NodeTree list;
	String localName;

	public MapnameDownloadRunnable(MapnameDownloadScreen screen, boolean forceRefresh, NodeTree list, String localName) {
		this.screen = screen;
		this.forceRefresh = forceRefresh;
		this.list = list;
		this.localName = localName;
	}

	public void run() {
		screen.onListLoaded(forceRefresh, list, localName);
	}

}
