/*
 * Holds up to three candidate summaries for one GPS point, with a rank for each candidate and the
 * number of candidates in use.
 */
package milator.analysis;

import milator.tracker.GpsPoint;

public class Slot {
	a.a.a.a.a.a.c.a_2 summaries[] = new a.a.a.a.a.a.c.a_2[3];
	GpsPoint track;
	double scores[] = new double[3];
	int counts[] = new int[3];
	int count;
	
	
	public Slot() {
		reset();
	}
	
	public void reset() {
		track = null;
		count = 0;
		track = null;
		for (int i=0; i<counts.length; i++) {
			counts[i] = 0;
		}
	}	
}
