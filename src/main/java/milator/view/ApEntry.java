/*
 * Wraps a track record so it can be supplied as a record and also shown as a list label; the label
 * is whatever pop() returns on each call.
 */
package milator.view;

import milator.storage.TrackRecord;

class ApEntry implements ApSupplier, TextLabel {
	final TrackNavigatorView host;
	private TrackRecord ap;

	public ApEntry(TrackNavigatorView host, TrackRecord ap) {
		this.host = host;
		this.ap = ap;
	}

	@Override
	public TrackRecord getAp() {
		return ap;
	}


	@Override
	public String getLabel() {
		return ap.pop();
	}
}
