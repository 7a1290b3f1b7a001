/*
 * Checks AssistController's guidance events on a straight route of five points running north along
 * longitude 0. The @Before method builds and marks the route, then hands the controller a listener
 * that logs each callback into events and keeps the last distance and ETA. Each test feeds
 * positions through fix, given in metres north and east of the start, and reads the log.
 */
package milator.assist;

import android.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import milator.storage.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Route assistance on a 1.2 km route due north (five points 300 m apart), marked Start, Marker:0
 * and End as AssistTask marks it; fixes go in as the service hands them on (longitude, latitude,
 * speed).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistControllerTest {
	/**
	 * 300 / 111319.5 metres per degree, the same factor fix uses, so route and fixes share one
	 * scale.
	 */
	private static final float STEP = 0.0026949f; // 300 m of latitude
	private final List<String> events = new ArrayList<>();
	private float distance;
	private long eta;
	private AssistController controller;

	@Before
	public void route() {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		AssistRoute route = new AssistRoute();
		for (int i = 0; i < 5; i++) {
			// Vertices at 0, 300, 600, 900 and 1200 m north.
			route.lineTo(0f, i * STEP);
		}
		// The markers are added after validate, and recomputeOffsets runs once all three are in
		// place.
		route.validate();
		route.addPoiMarker(0f, 0f, "Start", 0);
		// The last argument is the vertex index, so Marker:0 sits at vertex 2, 600 m along the
		// route.
		route.addPoiMarker(0f, 2 * STEP, "Marker:0", 2);
		route.addPoiMarker(0f, 4 * STEP, "End", 4);
		route.recomputeOffsets();
		controller = new AssistController(route, new GuidanceListener() {
			public void onReset() { events.add("reset"); }
			public void onSnap(float x, float y) { events.add("off route"); }
			// Logs the target waypoint's name and keeps the remaining distance and time for the
			// asserts.
			public void onGuidance(int way, int vertex, int target, float d, long t, float h) {
				events.add("to " + route.getRouteData().waypointAt(target).getName());
				distance = d;
				eta = t;
			}
			public void onOffRoute(int way, int vertex, int target, float d, long t, float h) { events.add("backwards"); }
		});
	}

	private void fix(float northMetres, float eastMetres) {
		// Metres become degrees with one factor for both axes, which holds only near the equator,
		// where this route lies; longitude goes first, then latitude, then a speed of 5.
		controller.onLocationUpdate(eastMetres / 111319.5f, northMetres / 111319.5f, 5f, false);
	}

	@Test
	public void guidesToTheNextMarkerWithDistanceAndEta() {
		// 100 m along and 5 m aside, the next marker is 500 m ahead.
		fix(100, 5);
		assertEquals("[to Marker:0]", events.toString());
		assertEquals(500f, distance, 5f);
		assertTrue("eta " + eta, eta > 0);
		fix(400, 5);
		// Past Marker:0 at 600 m, the target becomes End at 1200 m, 500 m away.
		fix(700, 5);
		assertEquals("[to Marker:0, to Marker:0, to End]", events.toString());
		assertEquals(500f, distance, 5f);
	}

	@Test
	public void wrongWayAfterFourBackwardSamples() {
		fix(800, 0);
		// Five more fixes, 20 m further south each time: 780, 760, 740, 720 and 700.
		for (int m = 780; m >= 700; m -= 20) {
			fix(m, 0);
		}
		assertEquals("backwards", events.get(events.size() - 1));
	}

	@Test
	public void offRouteAfterThreeMissedSamples() {
		fix(100, 0);
		// 500 and 600 m off the route leave the last event unchanged; only the third miss, at 700
		// m, logs onSnap.
		fix(100, 500);
		fix(100, 600);
		assertEquals("to Marker:0", events.get(events.size() - 1));
		fix(100, 700);
		assertEquals("off route", events.get(events.size() - 1));
	}

	@Test
	public void aTimeoutResetsTheGuidanceOnce() {
		fix(100, 5);
		float nan = Float.NaN;
		// A NaN sample flagged as a timeout goes into the controller's pending slot.
		controller.offerSample(nan, nan, nan, true);
		float[] sample = new float[3];
		boolean[] timeout = new boolean[1];
		// Taking the sample fills the timeout flag; feeding it back in with that flag triggers
		// onReset.
		assertTrue(controller.takePendingSample(sample, timeout));
		controller.onLocationUpdate(5 / 111319.5f, 100 / 111319.5f, 5f, timeout[0]);
		assertEquals("reset", events.get(events.size() - 1));
		// The slot is empty once the sample has been taken.
		assertFalse(controller.takePendingSample(sample, timeout));
	}
}
