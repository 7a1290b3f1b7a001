/*
 * Draws a route with three labelled points and one marker and saves it through TrackOperation. It
 * then reopens the route, shortens it and saves it again, reverses it, and deletes it with
 * RouteOperationTask. operation and routeOperation run their tasks on the test thread, and their
 * callbacks fill the shared fields, so record and painter can be read right after. listed finds a
 * stored route by name and returns null when none matches, which the final delete check relies on.
 */
package milator.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.Collections;
import java.util.Vector;

import milator.storage.DeviceInfo;
import milator.storage.TrackOperation;
import milator.storage.TrackRecord;
import milator.tracker.RouteTrackModel;
import milator.tracker.TrackPainter;
import milator.util.FormPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A route drawn point by point as the route editor does, saved, edited, reversed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RouteStoreTest {
	private TrackRecord record;
	private TrackPainter painter;
	private boolean failed;
	private String errors;

	@Before
	public void storage() {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
	}

	/**
	 * The callback keeps the resulting record and painter. open reads painter after an edit to get
	 * the loaded model.
	 */
	private void operation(int mode, TrackPainter track, TrackRecord route, String name) {
		TrackOperation op = new TrackOperation(mode, (m, err, msg, rec, draw) -> { failed = err; errors = msg; record = rec; painter = draw; });
		op.setup(track, route, name);
		op.run();
		assertFalse(errors, failed);
	}

	/**
	 * The task acts on a vector of route records; here it always holds exactly one.
	 */
	private void routeOperation(int code, TrackRecord route) {
		RouteOperationTask task = new RouteOperationTask(code, (op, err, log) -> { failed = err; errors = log; });
		Vector routes = new Vector();
		routes.add(route);
		task.setRouteRefs(routes);
		task.run();
		assertFalse(errors, failed);
	}

	private TrackRecord listed(String name) {
		for (Object o : Collections.list(RouteStore.getInstance().listRoutes())) {
			FormPart entry = (FormPart) o;
			if (name.equals(entry.value)) {
				return RouteStore.getInstance().createRoute((String) entry.name, name);
			}
		}
		return null;
	}

	private RouteTrackModel open(TrackRecord route) {
		// Edit mode with no painter and an empty name loads the given route, and the loaded model
		// comes back as the painter.
		operation(TrackOperation.OPERATION_EDIT, null, route, "");
		return (RouteTrackModel) painter;
	}

	@Test
	public void newRouteIsSavedEditedReversedAndDeleted() {
		RouteTrackModel drawn = new RouteTrackModel(true);
		drawn.drawLabelAt(-71.10f, 42.10f, "Start");
		drawn.drawLabelAt(-71.11f, 42.11f, "Marker 1");
		drawn.drawLabelAt(-71.12f, 42.12f, "Marker 2");
		// drawMarker adds a waypoint rather than a point, so the reload shows three points and
		// Spring as waypoint 0.
		drawn.drawMarker(-71.105f, 42.105f, "Spring");
		operation(TrackOperation.OPERATION_SAVE, drawn, null, "Loop");

		RouteTrackModel loop = open(listed("Loop"));
		assertEquals(3, loop.pointCount());
		assertEquals("Marker 1", loop.getEdge(1).getName());
		assertEquals("Spring", loop.getPoints().waypointAt(0).getName());

		// After setHeight(1) and a save over the listed record, the reloaded route has two points
		// and edge 1 is named Marker 2.
		loop.setHeight(1);
		operation(TrackOperation.OPERATION_SAVE, loop, listed("Loop"), "Loop");
		loop = open(listed("Loop"));
		assertEquals(2, loop.pointCount());
		assertEquals("Marker 2", loop.getEdge(1).getName());

		// Code 5 writes a reversed copy named with the prefix "Reversed - ". Its first point has
		// the old last latitude, 42.12, and carries the name Marker 2.
		routeOperation(5, listed("Loop"));
		RouteTrackModel reversed = open(listed("Reversed - Loop"));
		assertEquals(2, reversed.pointCount());
		assertEquals(42.12f, reversed.getYs().getAt(0), 1e-5f);
		assertEquals("Marker 2", reversed.getEdge(0).getName());

		// Code 1 deletes the route, after which listed finds no entry for it.
		routeOperation(1, listed("Loop"));
		assertNull(listed("Loop"));
	}
}
