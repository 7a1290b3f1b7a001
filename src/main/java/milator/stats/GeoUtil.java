/*
 * Adds a track's points to its statistics one saved part at a time, so calls must come in part
 * order. Each call walks the part's points and adds the distance from the previous point, kept in
 * the entry across calls. It widens the top speed and altitude range, then recomputes duration and
 * average speed from the first and last times.
 */
package milator.stats;

import java.util.Enumeration;

import milator.tracker.GpsPoint;
import milator.tracker.Track2;
import milator.util.GeoMath;

/**
 * Computes the statistics of a track part by part: each call adds the points of one part to the
 * entry that holds the parts before it.
 */
public class GeoUtil {
	private static GeoUtil instance = null;

	public static synchronized GeoUtil getInstance() {
		if (instance == null) {
			instance = new GeoUtil();
		}
		return instance;
	}

	public void analyze(Track2 track, TrackAnalysisEntry entry) {
		long base = track.getSession().getStartTime();
		Enumeration e = track.points();
		while (e.hasMoreElements()) {
			GpsPoint p = (GpsPoint) e.nextElement();
			long time = base + p.getTimeOffset();
			// The first point ever (pointCount zero) sets the start time and adds no distance, as
			// there is no earlier point.
			if (entry.pointCount == 0) {
				entry.firstTime = time;
				entry.maxAltitude = entry.minAltitude = p.elevation;
			}
			else {
				entry.distance += GeoMath.haversineDistance(entry.lastLatitude, entry.lastLongitude,
						p.x, p.y);
			}
			if (!Float.isNaN(p.speed)) {
				entry.maxSpeed = Math.max(entry.maxSpeed, p.speed);
			}
			if (!Float.isNaN(p.elevation)) {
				// A NaN bound left by an earlier point is replaced, not compared.
				entry.maxAltitude = Float.isNaN(entry.maxAltitude) ? p.elevation : Math.max(entry.maxAltitude, p.elevation);
				entry.minAltitude = Float.isNaN(entry.minAltitude) ? p.elevation : Math.min(entry.minAltitude, p.elevation);
			}
			entry.lastTime = time;
			entry.lastLatitude = p.x;
			entry.lastLongitude = p.y;
			entry.pointCount++;
		}
		entry.duration = entry.lastTime - entry.firstTime;
		// Metres over milliseconds, scaled by 1000: 1500 m in 300000 ms gives 5 m/s.
		entry.avgSpeed = entry.duration > 0 ? (float) (entry.distance * 1000 / entry.duration) : 0;
	}
}
