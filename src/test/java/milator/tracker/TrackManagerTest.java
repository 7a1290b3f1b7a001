/*
 * Drives the TrackManager service through TrackServiceController, with Robolectric's GPS and
 * clock. Binding is routed to a service instance created in the test, so static queries such as
 * isRecording and getTrack reflect it. After each simulated fix, the main looper is idled so that
 * location callbacks and binding run before the asserts.
 */
package milator.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Vector;

import milator.storage.DeviceInfo;
import milator.storage.SyncItem;
import milator.storage.TrackRecord;
import milator.storage.RecordedTrack;
import milator.storage.TrackSource;
import milator.storage.TrackStore;
import milator.stats.TrackAnalyzer;
import milator.stats.TrackStats;
import milator.util.FormPart;
import milator.view.TrackServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Record from GPS fixes as the map screen does it: TrackServiceController binds the TrackManager
 * service, which records the fixes, autosaves, draws the live track, gives the statistics of the
 * recording in progress and saves at stop.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

	/**
	 * Counts the calls to the RouteListener registered through recordPoint.
	 */
	private int routeChanges;
	/**
	 * Filled by the analyzer callback.
	 */
	private TrackStats current;

	@Test
	public void recordingFromGpsFixesKeepsEveryAutosavedPart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		// Location permission and an enabled GPS provider let the service request fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The service is created directly, and bindService is routed to its binder, so the
		// controller talks to this instance.
		TrackManager manager = Robolectric.buildService(TrackManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackManager.class),
				manager.onBind(null));

		TrackServiceController controller = new TrackServiceController(app);
		controller.startTracking("resort", "Resort");
		// Idling the main looper delivers the bind and starts the recording.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TrackManager.isRecording());
		TrackRecord live = TrackManager.getTrack();
		assertNotNull(live);
		TrackManager.recordPoint(new RouteListener() {
			public void onRouteChanged() {
				routeChanges++;
			}
		});

		for (int i = 0; i < 4; i++) {
			// The clock moves one minute per fix. The fixes step 0.001 degree, about 111 m, more
			// than the 30 m an edge needs.
			ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
			gps.simulateLocation(RecordedTrack.fix(46.000 + 0.001 * i, 7.0, RecordedTrack.T0 + 60000 * i, 3f, 1000));
			shadowOf(Looper.getMainLooper()).idle();
			// Saving after the second fix makes the first part hold two fixes. The stop then saves
			// the remaining two, giving two parts.
			if (i == 1) {
				manager.saveTrack(false); // the autosave timer's task
			}
		}
		assertTrue(TrackManager.isLocked());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 4 is shown while recording and cancelled after finishTracking.
		assertNotNull(shadowOf(nm).getNotification(4));
		// the live track: one edge per fix at least 30 m from the last
		assertEquals(4, routeChanges);
		assertEquals(3, TrackManager.getStats().getEdgeCount());

		// Current Stats: the saved part and the fixes still in the live buffer
		TrackAnalyzer analyzer = new TrackAnalyzer((results, isError, msg) ->
				current = (TrackStats) ((FormPart) results.elementAt(0)).value, "resort");
		analyzer.addTrack(TrackManager.getTrack());
		analyzer.run();
		assertEquals(333.6, current.distance, 1.0);
		assertEquals(180000, current.duration);

		controller.finishTracking();
		assertFalse(TrackManager.isRecording());
		assertNull(TrackManager.getTrack());
		assertNull(shadowOf(nm).getNotification(4));

		// After the stop, the record is listed from disk under the chart key.
		Vector days = TrackStore.getInstance().listNames("resort");
		assertEquals(1, days.size());
		TrackRecord rec = (TrackRecord) ((SyncItem) days.elementAt(0)).getChildren().elementAt(0);
		assertTrue(rec.isSameAs(live));
		Vector parts = rec.getChildren();
		// The autosaved part and the stop's part stay separate, together holding all four points.
		assertEquals(2, parts.size());
		int points = 0;
		for (Object part : parts) {
			points += ((TrackSource) part).getSource().pointCount();
		}
		assertEquals(4, points);
		assertEquals(333.6, rec.getBounds().distance, 1.0);
	}

	@Test
	public void autoFollowHandsEachFixOnUntilStoppedAndSharesGpsWithRecording() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(lm);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TrackManager manager = Robolectric.buildService(TrackManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackManager.class),
				manager.onBind(null));
		Vector<Boolean> fixes = new Vector<Boolean>();
		TrackServiceController controller = new TrackServiceController(app);
		controller.startFollow("follow", "Follow", new TrackListener() {
			public void onLocationUpdate(android.location.Location location, boolean initialFix) {
				fixes.add(initialFix);
			}

			public void onStatusChanged(android.location.Location location, String status) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TrackManager.isAutoFollowing());
		for (int i = 0; i < 2; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
			gps.simulateLocation(RecordedTrack.fix(46.000 + 0.001 * i, 7.0, RecordedTrack.T0 + 60000 * i, 3f, 1000));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, fixes.size());
		assertTrue(fixes.get(0));
		assertFalse(fixes.get(1));

		// while recording, stopping auto-follow leaves the GPS on for the recording
		manager.start();
		controller.stopFollow();
		assertFalse(TrackManager.isAutoFollowing());
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		manager.stop();
		assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}
}
