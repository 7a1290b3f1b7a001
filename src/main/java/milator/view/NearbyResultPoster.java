/*
 * Runnable that NearbySearch.onResult hands to runOnUiThread, so the task's error flag, message
 * and results reach handleSearchResult on the UI thread.
 */
package milator.view;

import java.util.Vector;

class NearbyResultPoster implements Runnable {
	final NearbySearch owner;
	final boolean error;
	final String errorMsg;
	final Vector results;
	
	NearbyResultPoster(NearbySearch instance,boolean error,
			String errorMsg,Vector results) {
		owner = instance;
		this.error = error;
		this.errorMsg = errorMsg;
		this.results = results;
	}

	@Override
	public void run() {
		owner.handleSearchResult(error, errorMsg, results);
	}
}
