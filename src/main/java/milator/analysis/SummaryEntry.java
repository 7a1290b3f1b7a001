/*
 * Pairs a chosen summary with its GPS point and sets speeds that are NaN or above 44.7 to zero;
 * track must be non-null.
 */
package milator.analysis;

import milator.tracker.GpsPoint;

public class SummaryEntry {
	a.a.a.a.a.a.c.a_2 summary;
	GpsPoint track;
	
	public SummaryEntry(a.a.a.a.a.a.c.a_2 summary, GpsPoint track) {
		this.summary = summary;
		this.track = track;
		
		if (Float.isNaN(this.track.speed)) {
			this.track.speed = 0;
		}
		
		if (this.track.speed > 44.7F) {
			this.track.speed = 0;
		}
	}
}
