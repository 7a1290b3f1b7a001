/*
 * Drives route assistance end to end under Robolectric. A route drawn with three labels is saved
 * and handed to the assistance service through its connector. GPS positions are then fed in
 * through the shadow location manager. Each position advances a shared clock and drains the main
 * looper. The service's notifications land in the bar list, which waitFor polls, while the shadow
 * text-to-speech engine and the alarm's sound pool record what was spoken and played. A second
 * test builds a two-point route from one position to a new waypoint.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import milator.assist.AssistRouteSource;
import milator.assist.AssistTask;
import milator.assist.RouteStarter;
import milator.poi.WaypointManager;
import milator.storage.DeviceInfo;
import milator.storage.TrackOperation;
import milator.storage.TrackRecord;
import milator.tracker.GpsFixer;
import milator.tracker.NavigationSink;
import milator.tracker.RouteAssistanceService;
import milator.tracker.RouteTrackModel;
import milator.tracker.TrackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Following a saved route under the assistance service, and going to a waypoint, with GPS from the shadow location manager. */
@RunWith(RobolectricTestRunner.class)
public class RouteAssistanceTest {
	/**
	 * Degrees of latitude per metre, so 42 + 100 * METRE is a point about 100 m north of latitude
	 * 42.
	 */
	private static final double METRE = 1 / 111195.0;
	/**
	 * Notifications as "tag|text", in arrival order; printed whole, the list reads as "[a, b]",
	 * which is the text waitFor searches.
	 */
	private final List<String> bar = new ArrayList<>();
	private Application app;
	private ShadowLocationManager gps;
	/**
	 * Milliseconds; each fix call adds 2000, so the first position is stamped 3000 ms and
	 * 3,000,000,000 ns of elapsed realtime, and JUnit's fresh instance per test restarts it at
	 * 1000.
	 */
	private long clock = 1000;
	private AssistRouteSource source;
	private TrackRecord record;

	@Before
	public void host() {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		app = RuntimeEnvironment.getApplication();
		// Fine location is granted and the GPS provider enabled, so the tracking code can
		// subscribe and simulated positions reach it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Lets the shadow engine report US English as an available language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		gps = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private void fix(double northMetres) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Every position lies on longitude -71, so the distance to a label is only the difference
		// in northward metres: a position at 100 m leaves about 300 m to the Bridge at 400 m.
		l.setLatitude(42 + northMetres * METRE);
		l.setLongitude(-71);
		l.setSpeed(3f);
		clock += 2000;
		l.setTime(clock);
		// Both timestamps advance together, two seconds per call, so positions arrive in time
		// order.
		l.setElapsedRealtimeNanos(clock * 1000000L);
		gps.simulateLocation(l);
		// Draining the main looper delivers the simulated location to its listeners before the
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AssistRouteSource assist(TrackRecord route) {
		// The task runs on this thread and source is read right after run(), so the callback must
		// have fired by then; an error flag fails the test with its message.
		new AssistTask(route, (err, msg, src) -> { assertFalse(msg, err); source = src; }).run();
		return source;
	}

	private void waitFor(String text) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about five seconds, since the notification may come from
		// another thread; the assertion after the loop prints the whole bar when the text never
		// shows up.
		for (int i = 0; i < 50 && !String.valueOf(bar).contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(bar + " lacks " + text, String.valueOf(bar).contains(text));
	}

	@Test
	public void followingARouteSpeaksItsTargetsWithTheAlarmUntilStopped() throws Exception {
		RouteTrackModel drawn = new RouteTrackModel(true);
		drawn.drawLabelAt(-71f, 42f, "Start");
		drawn.drawLabelAt(-71f, (float) (42 + 400 * METRE), "Bridge");
		drawn.drawLabelAt(-71f, (float) (42 + 800 * METRE), "Summit");
		// The save callback stores the written record, which assist() below needs once run() has
		// returned.
		TrackOperation save = new TrackOperation(TrackOperation.OPERATION_SAVE, (m, err, msg, rec, draw) -> record = rec);
		save.setup(drawn, null, "Hike");
		save.run();

		// The created service's binder is registered for its component, so the connector's bind
		// reaches this very instance and the test can read its fields.
		RouteAssistanceService service = Robolectric.buildService(RouteAssistanceService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouteAssistanceService.class), service.onBind(null));
		RouteAssistanceConnector connector = new RouteAssistanceConnector(app);
		connector.start("m1", "Hill", new NavigationSink() {
			public void onPosition(float lon, float lat, float speed) { }
			public void onNotification(int id, String tag, String text, long when) { bar.add(tag + "|" + text); }
		}, assist(record), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RouteAssistanceService.isRunning());
		// The shadow engine does not report readiness by itself, so the listener the service
		// registered is called with SUCCESS to let speech start.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		fix(100);
		// 100 m north leaves roughly 300 m to the Bridge label, announced as 299 metres at bearing
		// 0.0°, due north.
		waitFor("Bridge|299 metres, 0.0\u00b0 to Bridge");
		// 780 m north is 20 m short of the Summit at 800 m, the last label, and must bring the
		// arrival notice.
		fix(780);
		waitFor("Destination Arrived!!");
		List<String> spoken = ((ShadowTextToSpeech) Shadow.extract(tts)).getSpokenTextList();
		assertEquals("Continue to Bridge in 299 metres.", spoken.get(0));
		assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).startsWith("Your destination is"));
		// The alarm's sound pool is private, so it is reached by reflection through the service's
		// alarm field.
		SoundPool alarm = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "alarm"), "soundPool");
		assertTrue(((ShadowSoundPool) Shadow.extract(alarm)).wasResourcePlayed(R.raw.tingsound));

		// Stopping must both end the service and shut the speech engine down.
		connector.stopTracking();
		assertFalse(RouteAssistanceService.isRunning());
		assertTrue(((ShadowTextToSpeech) Shadow.extract(tts)).isShutdown());
	}

	@Test
	public void gotoWaypointTakesOneFixThenGuidesAlongAStraightRoute() throws Exception {
		Location[] here = new Location[1];
		// The listener keeps the location passed with the status change; fix(0) then supplies one
		// at latitude 42, longitude -71.
		new GpsFixer(new TrackListener() {
			public void onStatusChanged(Location location, String message) { here[0] = location; }
			public void onLocationUpdate(Location location, boolean andCenter) { }
		}, app).runFix();
		fix(0);
		assertNotNull(here[0]);

		// The hut lies 500 m due north of that position.
		milator.poi.Waypoint hut = WaypointManager.createCollection().newWaypoint((float) (42 + 500 * METRE), -71f, Float.NaN, 0, -1);
		hut.setName("Hut");
		new RouteStarter((float) here[0].getLatitude(), (float) here[0].getLongitude(), hut,
				(err, msg, route) -> { assertFalse(msg, err); record = route; }).run();
		// The route record yields "To:Hut" as its first popped value.
		assertEquals("To:Hut", record.pop());
		AssistRouteSource straight = assist(record);
		// A straight route holds just its two ends, the starting position and the hut, the hut
		// being point 1.
		assertEquals(2, ((RouteTrackModel) straight).pointCount());
		assertEquals("Hut", straight.getRouteData().waypointAt(1).getName());
	}
}
