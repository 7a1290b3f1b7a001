/*
 * Walks one recorded track through the track list. It lists the track under its chart and day,
 * loads it for viewing, and reverses it into a route. It then renames the track, lists it again
 * from disk, and deletes it. The record is written once by RecordedTrack, and each later step
 * reads it back through TrackStore or the loader.
 */
package milator.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import milator.importer.RouteReverser;
import milator.tracker.GpsPoint;
import milator.tracker.Track;
import milator.tracker.Track2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The track list: recorded tracks by chart and day, viewed, renamed, reversed into a route and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrackBrowseTest {
	private Track viewed;

	/**
	 * Asserts that the day holds exactly one record before returning it.
	 */
	private static TrackRecord only(SyncItem day) {
		Vector records = day.getChildren();
		assertEquals(1, records.size());
		return (TrackRecord) records.elementAt(0);
	}

	@Test
	public void tracksListByChartAndDayAndAreViewedRenamedReversedAndDeleted() throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		TrackStore store = TrackStore.getInstance();
		// The day folder goes inside the tracks folder of chart key "browse", which makes that key
		// appear in trackKeys.
		File day = new File(MapStore.getInstance().getTracksDir("browse", "Browse", true), "0_5_2026.day");
		RecordedTrack.record(day);

		assertTrue(Collections.list(MapStore.getInstance().trackKeys()).contains("browse"));
		Vector days = store.listNames("browse");
		assertEquals(1, days.size());
		SyncItem item = (SyncItem) days.elementAt(0);
		// The day item's name is a readable date built from the folder name.
		assertEquals("Jan 5, 2026", item.getName());
		TrackRecord rec = only(item);
		// An unnamed record is listed under its start time, in Date.toString form.
		assertEquals(new Date(RecordedTrack.T0).toString(), rec.pop());

		// View: the saved parts load as one track of edges at zoom 13
		TrackLoader view = new TrackLoader(null, (t, failed, msg) -> viewed = t, "browse", true);
		view.addTrack(rec);
		view.process();
		assertEquals(13, viewed.getZoom());
		assertEquals(3, viewed.getEdgeCount());

		// The reversed route starts at the last recorded fix, latitude 46.003.
		TrackRecord route = new RouteReverser().reverseRoute(rec);
		assertEquals("Reversed - " + rec.pop(), route.pop());
		Track2 first = ((TrackSource) route.getChildren().elementAt(0)).getSource();
		GpsPoint start = (GpsPoint) first.points().nextElement();
		assertEquals(46.003, start.x, 1e-9);

		// Listing again re-reads the record from disk, so the new name and both saved parts must
		// have been stored.
		rec.setName("Powder day");
		rec = only((SyncItem) store.listNames("browse").elementAt(0));
		assertEquals("Powder day", rec.pop());
		assertEquals(2, rec.getChildren().size());

		// After rec.open() the record folder is gone, and the day lists no records.
		rec.open();
		assertFalse(new File(rec.peek()).exists());
		assertEquals(0, ((SyncItem) store.listNames("browse").elementAt(0)).getChildren().size());
	}
}
