package milator.storage;

import android.location.Location;
import android.os.SystemClock;

import java.io.File;

import milator.tracker.Track2;

/**
 * A recorded track for the tests, saved as TrackManager saves it: the live buffer written at an
 * autosave and at stop into the same record folder.
 */
public class RecordedTrack {
	public static final long T0 = 1767600000000L;

	public static Location fix(double lat, double lon, long time, float speed, double alt) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		l.setSpeed(speed);
		l.setAltitude(alt);
		l.setAccuracy(5);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Records four fixes in two saved parts (one autosave, then stop) and returns the record. */
	public static TrackRecord record(File dayDir) throws Exception {
		TrackStore store = TrackStore.getInstance();
		TrackRecord rec = store.openRecord(dayDir.getPath() + "/" + T0, null, false);
		Track2 buffer = new Track2();
		buffer.addLocation(fix(46.000, 7.0, T0, 2f, 1000));
		buffer.addLocation(fix(46.001, 7.0, T0 + 60000, 3f, 1010));
		store.saveTrackFor(buffer, "resort", rec, false, -1);
		buffer.clear();
		buffer.addLocation(fix(46.002, 7.0, T0 + 120000, 5f, 990));
		buffer.addLocation(fix(46.003, 7.0, T0 + 180000, 4f, 980));
		store.saveTrackFor(buffer, "resort", rec, true, -1);
		return rec;
	}
}
