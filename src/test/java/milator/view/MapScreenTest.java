/*
 * Robolectric tests that open HelloActivity through intents with mode, key and name extras and
 * check the map screen, its menus, gestures and dialogs on chart c1, which is written into a
 * freshly emptied storage folder before each test. Setup and teardown drop the storage singletons
 * by reflection so that no state carries over between tests. The helpers build intents from extra
 * pairs, render the map to a canvas and read Robolectric's record of what was drawn, and
 * synthesize touches. Other helpers pick menu items and then let the main looper run. Assertions
 * compare view-type numbers, dialog titles, the projection centre and canvas contents.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ZoomControls;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import milator.network.TestStore;
import milator.overlay.MercPoint;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.tide.StationReading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The map screen (HelloActivity) as the app opens it, on an installed chart "c1" with its tiles. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * MapStore singleton, fetched only after the second initialize, so that install and the tests
	 * resolve paths in the emptied folder.
	 */
	private MapStore store;
	/**
	 * Created first in each setup and closed in stopServer; the base-map test registers a reply on
	 * it and reads the paths it was asked for.
	 */
	private TestStore server;

	/**
	 * The order matters: drop the singletons and initialize once to learn the storage path, delete
	 * everything under it, then drop and initialize again so that nothing built over the old
	 * contents survives, and finally install c1 with the current time as its sync time.
	 */
	@Before
	public void installChart() throws Exception {
		// base-map tiles come from the setting's host: a local stand-in
		server = new TestStore();
		forgetStorage();
		// A bare Activity serves only as the context DeviceInfo needs before getStoragePath can
		// answer.
		DeviceInfo.initialize(Robolectric.buildActivity(android.app.Activity.class).get());
		// the sandbox keeps its files folder from test to test: start from an empty one
		try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(new File(DeviceInfo.getStoragePath()).toPath())) {
			// Reverse path order puts "a/b" before "a", so each folder's children are deleted
			// before the folder itself; File.delete returns false rather than throwing on a
			// non-empty folder, and the root folder is removed too.
			old.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		forgetStorage();
		DeviceInfo.initialize(Robolectric.buildActivity(android.app.Activity.class).get());
		store = MapStore.getInstance();
		install("c1", System.currentTimeMillis());
	}

	/**
	 * Dropping the singletons again keeps the next test from starting on this test's folder.
	 */
	@After
	public void stopServer() throws Exception {
		server.close();
		forgetStorage();
	}

	/** Drops the singletons that keep a test's storage folder, so each test gets its own. */
	private static void forgetStorage() throws Exception {
		TestStore.resetApp();
		// Nulls the static field named instance on each listed class; if a class lacked that
		// field, getDeclaredField would throw and fail the setup.
		for (Class<?> c : new Class<?>[] { milator.storage.AppSettings.class, milator.importer.RouteStore.class,
				milator.poi.WaypointManager.class, milator.storage.TrackStore.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Writes a resort.xml for the key (zooms 10 to 12, centre 42.3, -70.9, with its corner bounds)
	 * and saves its record; setup passes the current time as syncMillis, and the expired-chart
	 * test passes 0.
	 */
	private void install(String key, long syncMillis) throws Exception {
		// File names are appended straight onto getDefaultDir's result, so that result is relied
		// on to end with a separator.
		new File(store.getDefaultDir(key)).mkdirs();
		Files.write(new File(store.getDefaultDir(key) + "resort.xml").toPath(),
				("<resort mapkey=\"" + key + "\" minzoom=\"10\" maxzoom=\"12\" lat=\"42.3\" long=\"-70.9\" tllat=\"42.5\""
				+ " tllong=\"-71.2\" brlat=\"42.1\" brlong=\"-70.6\" version=\"1\" ext=\"png\" country=\"USA\"/>")
				.getBytes(StandardCharsets.UTF_8));
		store.saveRecord(key, "Harbor", syncMillis, 864000, true);
	}

	/**
	 * Extras are read in key/value pairs, so ("mode", "mm", "key", "c1") gives mode=mm and key=c1;
	 * an odd count throws ArrayIndexOutOfBoundsException on extras[i + 1]. The visible() call
	 * attaches the window so that views get laid out and sized, and idle runs the work posted
	 * during startup.
	 */
	private static HelloActivity open(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelloActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		HelloActivity a = Robolectric.buildActivity(HelloActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static MapView map(HelloActivity a, String key) {
		// getMapView returns the container for the key; its mapView field is the map that the
		// drawing and gesture checks use.
		return a.trackView.getMapView(key).mapView;
	}

	/** Robolectric's record of the bitmaps one drawing of the map puts on a canvas. */
	private static String drawn(View map) {
		// The bitmap takes the view's size; a zero width or height would make createBitmap throw,
		// so this depends on open having laid the map out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		// The description lists each bitmap drawn, with its name, scaling and position, and tests
		// search it with contains.
		return shadowOf(canvas).getDescription();
	}

	/** The container's first child that the test accepts, or null. */
	private static View child(ViewGroup container, java.util.function.Predicate<View> test) {
		// Only direct children are scanned, never nested ones.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (test.test(container.getChildAt(i))) return container.getChildAt(i);
		}
		return null;
	}

	private static MercPoint origin(MapView map) {
		// The coordinates are copied into a new point, so a snapshot taken before a move stays
		// fixed even if the draw context reuses its origin object.
		MercPoint o = map.getMapDrawContext().getOrigin();
		return new MercPoint(o.mercX, o.mercY);
	}

	@Test
	public void openChartDrawsTheTileFromItsFolder() throws Exception {
		// the tile under the chart's centre (42.3, -70.9) at its first zoom, 10
		File tile = new File(store.getDefaultDir("c1") + "10/310/378.ext");
		tile.getParentFile().mkdirs();
		Files.write(tile.toPath(), new byte[] { 1 });
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		// View type 3 is the map, as every mm-mode open in these tests shows.
		assertEquals(3, a.trackView.getCurrentViewType());
		MapView map = map(a, "c1");
		// The first draw starts the tile loading; the await then redraws until the tile's path
		// shows up, because the tile may arrive after that first draw.
		drawn(map);
		// A one-element array lets the lambda keep the last description for the failure message.
		String[] d = new String[1];
		TestStore.await(() -> (d[0] = drawn(map)).contains("c1/10/310/378.ext"));
		assertTrue(d[0], d[0].contains("c1/10/310/378.ext"));
	}

	@Test
	public void selectionLayersShowTheChartAreaSearchAndTheStationMarkers() throws Exception {
		// sl=sa opens the select-area layer on the USA base map, whose container must then hold a
		// CropRectView.
		HelloActivity a = open("mode", "mm", "key", "_basemap_USA", "name", "USA", "sl", "sa");
		ViewGroup container = a.trackView.getMapView("_basemap_USA");
		assertTrue(child(container, v -> v instanceof CropRectView) != null);

		// The station list is placed in the shared holder before the chart is opened with sl=st,
		// so the map reads it at startup.
		Vector stations = new Vector();
		stations.add(StationReading.create("Boston", "MA", 42.35f, -71.05f, 0));
		SharedVectorHolder.getInstance().setItems(stations);
		a = open("mode", "mm", "key", "c1", "name", "Harbor", "sl", "st");
		MapView map = map(a, "c1");
		// centred on the station, latitude first
		assertEquals(42.35, map.getMapDrawContext().getProjection().getPoint().x, 1e-4);
		assertEquals(-71.05, map.getMapDrawContext().getProjection().getPoint().y, 1e-4);
		// its marker (32 x 32, anchored at its bottom centre) stands on the centre of the map
		String marker = "red_location_icon scaled to 32 x 32 with filter true at ("
				+ (map.getWidth() / 2 - 16) + "," + (map.getHeight() / 2 - 32) + ")";
		// The marker's left edge is the centre minus 16 and its top is the centre minus 32; on a
		// 320-pixel-wide map, for example, x = 160 - 16 = 144.
		assertTrue(drawn(map), drawn(map).contains(marker));
	}

	@Test
	public void trackListAndRouteManagerModes() {
		// Mode tm opens view type 0 (the track list) and mode im opens view type 9 (the route
		// manager).
		assertEquals(0, open("mode", "tm").trackView.getCurrentViewType());
		assertEquals(9, open("mode", "im").trackView.getCurrentViewType());
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds coordinates in pairs, with pointer ids 0 to n-1; a trailing odd value is
		// ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The remaining arguments are metaState 0, buttonState 0, precision 1 by 1, and device,
		// edge flags, source and flags all 0. Dispatching the event sends it through the view's
		// normal touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void searchModeWithNoResultsDrawsWithoutError() {
		MapView map = map(open("mode", "mm", "key", "c1", "name", "Harbor"), "c1");
		map.setSearchViewMode(true);
		drawn(map);
		// An error that drawing catches and logs under the MapView tag would otherwise pass
		// unseen, so each such log item must carry no throwable.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MapView")) {
			assertNull(item.msg, item.throwable);
		}
	}

	@Test
	public void zoomButtonsPinchDpadPanAndOpacitySliderMoveTheChart() {
		// the move setting: the base map under the chart (with its opacity slider) and the D-pad step
		milator.storage.AppSettings.getInstance().setMoveValue(40);
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		MapContainerView container = a.trackView.getMapView("c1");
		MapView map = container.mapView;
		// The ZoomControls has id 2; the assertions show that child 1 zooms in and child 0 zooms
		// out.
		ZoomControls zoom = (ZoomControls) container.findViewById(2);
		zoom.getChildAt(1).performClick();
		assertEquals(11, map.getMapDrawContext().getZoom());
		zoom.getChildAt(0).performClick();
		assertEquals(10, map.getMapDrawContext().getZoom());

		// two fingers spread from 200 to 380 px apart: one level in
		touch(map, MotionEvent.ACTION_DOWN, 160, 100);
		// Pointer index 1, shifted into the action's index bits, marks the second finger going
		// down; the same shift marks it lifting below. Between those, the gap grows from 200 to
		// 250 and then to 380, a ratio of 1.9 that is worth one level.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 300);
		touch(map, MotionEvent.ACTION_MOVE, 160, 80, 160, 330);
		touch(map, MotionEvent.ACTION_MOVE, 160, 20, 160, 400);
		touch(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 20, 160, 400);
		touch(map, MotionEvent.ACTION_UP, 160, 20);
		assertEquals(11, map.getMapDrawContext().getZoom());
		// Zooming back to 10 means that the D-pad and drag offsets are measured at the chart's
		// first zoom.
		zoom.getChildAt(0).performClick();

		MercPoint before = origin(map);
		map.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(before.mercX + 40, origin(map).mercX, 1);
		assertEquals(before.mercY, origin(map).mercY, 1);

		// a finger dragged 100 px to the left shows the chart 100 px further east
		before = origin(map);
		touch(map, MotionEvent.ACTION_DOWN, 200, 200);
		touch(map, MotionEvent.ACTION_MOVE, 150, 200);
		touch(map, MotionEvent.ACTION_MOVE, 100, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
		// The tolerance of 2 allows for rounding across the drag's two move events.
		assertEquals(before.mercX + 100, origin(map).mercX, 2);

		// the slider sets the chart's opacity: see-through, the chart zooms out past its first zoom
		SeekBar opacity = (SeekBar) child(container, v -> v instanceof SeekBar);
		// The listener is called directly, with fromUser true. At progress 255 zooming out stays
		// at the chart's minzoom of 10; at 100 it goes one level below, to 9.
		shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 255, true);
		zoom.getChildAt(0).performClick();
		assertEquals(10, map.getMapDrawContext().getZoom());
		shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 100, true);
		zoom.getChildAt(0).performClick();
		assertEquals(9, map.getMapDrawContext().getZoom());
	}

	private static android.location.LocationManager gps() {
		// The permission is granted before the app asks for updates, and the returned manager is
		// the one whose shadow simulates fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		return (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	private static void fix(android.location.LocationManager gps, double lat, double lon) {
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The simulated location goes to the registered listeners; the idle then runs what they
		// post.
		shadowOf(gps).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myLocationTakesOneFixCentresAndMarksIt() {
		android.location.LocationManager gps = gps();
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(10));
		// Idling after the item registers the location request before the fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
		fix(gps, 42.32, -70.95);
		MapView map = map(a, "c1");
		assertEquals(42.32, map.getMapDrawContext().getProjection().getPoint().x, 1e-6);
		assertEquals(-70.95, map.getMapDrawContext().getProjection().getPoint().y, 1e-6);
		// The position marker uses the same bottom-centre anchor as the station marker: centre x
		// minus 16, centre y minus 32.
		assertTrue(drawn(map), drawn(map).contains("drawable/myloc at (" + (map.getWidth() / 2 - 16) + "," + (map.getHeight() / 2 - 32) + ")"));
		// one fix only: GPS is let go
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		// Clear takes the marker off again
		menu(a, 1);
		assertFalse(drawn(map).contains("drawable/myloc"));
		// Home leaves for the home screen
		menu(a, 9999);
		// getNextStartedActivity returns the intent that Home started.
		assertEquals(HomeScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredChartHoldsMyLocationBackBehindItsDialog() throws Exception {
		// Sync time 0 places the chart's record far in the past, which makes c1's counterpart
		// "old" count as expired.
		install("old", 0L);
		android.location.LocationManager gps = gps();
		HelloActivity a = open("mode", "mm", "key", "old", "name", "Harbor");
		a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(10));
		shadowOf(Looper.getMainLooper()).idle();
		// No location listener may be registered while the expired-chart dialog is showing.
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
		assertEquals("Old / Expired Chart", shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void actionBarRecordAutoFollowAndRouteManagerWithLabelsFollowingTheState() throws Exception {
		// Called only to grant the permission; the manager it returns is not used.
		gps();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, milator.tracker.TrackManager.class);
		// The service is created by Robolectric, and its binder is registered for bindService on
		// that component, so the activity binds to a real TrackManager.
		milator.tracker.TrackManager service = Robolectric.buildService(milator.tracker.TrackManager.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, milator.tracker.TrackManager.class), service.onBind(bind));
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		android.widget.Button record = a.recordButton;
		android.widget.Button follow = a.autoFollowButton;
		assertEquals("Record", record.getText().toString());
		assertEquals("AutoFollow", follow.getText().toString());

		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(milator.tracker.TrackManager.isRecording());
		assertEquals("Stop Record", record.getText().toString());
		// Current Stats of the recording in progress
		menu(a, 20);
		// The stats view may appear only after background work, so the test waits for type 4 and
		// then returns to the chart before stopping the recording.
		TestStore.await(() -> a.trackView.getCurrentViewType() == 4);
		assertEquals(4, a.trackView.getCurrentViewType());
		a.trackView.showMapInView("c1", "Harbor");
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(milator.tracker.TrackManager.isRecording());
		assertEquals("Record", record.getText().toString());

		follow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(milator.tracker.TrackManager.isAutoFollowing());
		assertEquals("Stop Follow", follow.getText().toString());
		follow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(milator.tracker.TrackManager.isAutoFollowing());
		assertEquals("AutoFollow", follow.getText().toString());

		// The route manager button in the action bar's custom view leads to view type 9.
		a.getSupportActionBar().getCustomView().findViewById(ViewIds.routeManagerButton).performClick();
		assertEquals(9, a.trackView.getCurrentViewType());
	}

	/** Lets worker threads finish and the main looper run what they post. */
	private static void settle() {
		// 25 rounds of idle plus a 20 ms sleep give background threads about 500 ms to post;
		// anything they post later than that is not run here.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void menu(HelloActivity a, int item) {
		// The item id alone selects the handler; settle lets any work the item starts finish.
		a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(item));
		settle();
	}

	private static String dialogTitle() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A dialog that was already dismissed stays the latest one but yields null, so each
		// dismissal here keeps the next check from reading a stale title.
		String title = d != null && d.isShowing() ? String.valueOf(shadowOf(d).getTitle()) : null;
		if (d != null) d.dismiss();
		return title;
	}

	@Test
	public void mapScreenMenuItemsReachTheirResults() throws Exception {
		// the chart's POI file, as ChartPoiTest writes it
		java.io.ByteArrayOutputStream gz = new java.io.ByteArrayOutputStream();
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz)) {
			out.write("0\nLights\n-70.90\n42.30\nHarbor Light\n".getBytes(StandardCharsets.UTF_8));
		}
		byte[] b = gz.toByteArray();
		// Each byte i of the gzip output is XORed with xorKey[i % xorKey.length], the key
		// repeating across the file.
		for (int i = 0; i < b.length; i++) b[i] ^= milator.util.CryptoUtil.xorKey[i % milator.util.CryptoUtil.xorKey.length];
		Files.write(new File(store.getPoiPath("c1")).toPath(), b);
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		TrackNavigatorView screen = a.trackView;

		menu(a, 15);
		// With no waypoints, item 15 shows a dialog; once a waypoint is saved, the same item opens
		// view type 5.
		assertEquals("No Way Points.", dialogTitle());
		menu(a, 16);
		android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.ListView) choice.findViewById(ViewIds.list)).setItemChecked(2, true);
		// The third choice is checked before button1 confirms, which opens the coordinate editor.
		choice.findViewById(ViewIds.button1).performClick();
		// Enter coordinates: a latitude out of range shows the format's error and saves nothing
		android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) editor.findViewById(ViewIds.name)).setText("Buoy");
		((android.widget.EditText) editor.findViewById(ViewIds.latdegree)).setText("95.5");
		((android.widget.EditText) editor.findViewById(ViewIds.londegree)).setText("-70.91");
		editor.findViewById(ViewIds.save).performClick();
		// The editor stays open after the error, so the same fields are corrected and saved again.
		assertEquals("Error", dialogTitle());
		((android.widget.EditText) editor.findViewById(ViewIds.latdegree)).setText("42.31");
		editor.findViewById(ViewIds.save).performClick();
		settle();
		// The saved waypoint is the first one in the default list, compared as floats within 1e-4.
		milator.poi.Waypoint saved = milator.poi.WaypointManager.getInstance().loadDefault().waypointAt(0);
		assertEquals(42.31f, saved.getLatitude(), 1e-4);
		assertEquals(-70.91f, saved.getLongitude(), 1e-4);
		menu(a, 15);
		assertEquals(5, screen.getCurrentViewType());
		// Each item that leaves the chart is followed by showMapInView, so the next item acts on
		// the chart again.
		screen.showMapInView("c1", "Harbor");

		menu(a, 18);
		assertEquals(7, screen.getCurrentViewType());
		screen.showMapInView("c1", "Harbor");
		menu(a, 19);
		assertEquals("Search POIs", dialogTitle());
		menu(a, 29);
		assertEquals("No Available Routes.", dialogTitle());
		menu(a, 26);
		// Item 26 starts editing a new route on c1.
		assertTrue(screen.getMapView("c1").canEditRoute());
		menu(a, 11);
		// Item 11 gives view type -1, and item 0 returns to the track list, type 0.
		assertEquals(-1, screen.getCurrentViewType());
		menu(a, 0);
		assertEquals(0, screen.getCurrentViewType());
	}

	@Test
	public void newRouteLabelsEachSegmentWithItsDistanceAndBearing() {
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		// Item 26 opens route editing, which adds the New point button to the container.
		menu(a, 26);
		MapContainerView container = a.trackView.getMapView("c1");
		View newPoint = child(container, v -> v instanceof android.widget.Button
				&& "<== New point".equals(((android.widget.Button) v).getText().toString()));
		MapView map = map(a, "c1");
		newPoint.performClick();
		// the chart dragged 100 px to the left: the centre moves 100 px (11.3 km) east
		touch(map, MotionEvent.ACTION_DOWN, 200, 200);
		touch(map, MotionEvent.ACTION_MOVE, 150, 200);
		touch(map, MotionEvent.ACTION_MOVE, 100, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
		// Two points with a 100 px drag between them make one segment, so exactly two texts are
		// drawn: its length and its bearing.
		newPoint.performClick();
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		java.util.List<String> texts = new java.util.ArrayList<>();
		// Drawn texts are collected in the order the canvas recorded them.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		assertEquals("[11.27 km, 89.61\u00b0]", texts.toString());
	}

	@Test
	public void distBearingMeasuresBetweenItsTwoHandles() {
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		menu(a, 17);
		MapContainerView container = a.trackView.getMapView("c1");
		BearingHandleView handles = (BearingHandleView) child(container, v -> v instanceof BearingHandleView);
		// 100 px east of the centre at zoom 10 and 42.3 N: 113 m a pixel
		assertEquals(11307, measured(handles, "distance"), 60);
		assertEquals(90, ((double[]) field(handles, "bearings"))[1], 1);
		// the end handle dragged 100 px south: now south-east
		int x = handles.handlePositions[2], y = handles.handlePositions[3];
		touch(handles, MotionEvent.ACTION_DOWN, x, y);
		touch(handles, MotionEvent.ACTION_MOVE, x, y + 50);
		touch(handles, MotionEvent.ACTION_MOVE, x, y + 100);
		touch(handles, MotionEvent.ACTION_UP, x, y + 100);
		// The 100 px east and 100 px south legs give √2 × 11307 ≈ 15990 m, at a bearing of 135°.
		assertEquals(15990, measured(handles, "distance"), 150);
		assertEquals(135, ((double[]) field(handles, "bearings"))[1], 1);
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the runtime class itself, not
			// inherited ones; a missing field turns into an AssertionError.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static double measured(Object o, String name) {
		// Any Number-typed field is widened to a double.
		return ((Number) field(o, name)).doubleValue();
	}

	private static android.widget.ListView shownList(HelloActivity a) {
		View shown = a.trackView.getCurrentView();
		// The current view is either the ListView itself or a view holding one with id list.
		return shown instanceof android.widget.ListView ? (android.widget.ListView) shown
				: (android.widget.ListView) shown.findViewById(ViewIds.list);
	}

	/** Opens the route manager (mode im) with a GPX file to import, and waits for its route. */
	private HelloActivity importRoute() throws Exception {
		// The GPX file holds one track, Ridge, with two points, written into c1's folder.
		File gpx = new File(store.getDefaultDir("c1") + "ridge.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Ridge</name><trkseg>"
				+ "<trkpt lat=\"42.30\" lon=\"-70.90\"/><trkpt lat=\"42.31\" lon=\"-70.89\"/></trkseg></trk></gpx>")
				.getBytes(StandardCharsets.UTF_8));
		// Mode im with the if extra opens the route manager on that file; the route is stored in
		// the background, so the test waits for RouteStore to list it.
		HelloActivity a = open("mode", "im", "if", gpx.getPath());
		assertEquals(9, a.trackView.getCurrentViewType());
		TestStore.await(() -> milator.importer.RouteStore.getInstance().listRoutes().hasMoreElements());
		assertTrue(milator.importer.RouteStore.getInstance().listRoutes().hasMoreElements());
		// Makes c1 the current map, so that later map-bound items act on it.
		a.trackView.setCurrentMapPair("c1", "Harbor");
		return a;
	}

	@Test
	public void routeManagerImportsTheGivenFileAndTheRouteListAnalysesIt() throws Exception {
		HelloActivity a = importRoute();
		// the manager's lists: Routes, WayPoints, Recorded Tracks; Import GPX/KML, Create New Route
		View manager = a.trackView.getCurrentView();
		android.widget.ListView second = (android.widget.ListView) manager.findViewById(ViewIds.secondlist);
		// Second-list row 2 leads to the track list (type 0) and row 0 to the route list (type 8);
		// the first list's row 1 starts a new route.
		shadowOf(second).performItemClick(2);
		assertEquals(0, a.trackView.getCurrentViewType());
		a.trackView.showImportManager();
		shadowOf(second).performItemClick(0);
		assertEquals(8, a.trackView.getCurrentViewType());
		a.trackView.showImportManager();
		shadowOf((android.widget.ListView) manager.findViewById(ViewIds.firstlist)).performItemClick(1);
		assertTrue(a.trackView.getMapView("c1").canEditRoute());
		menu(a, 29);
		assertEquals(8, a.trackView.getCurrentViewType());
		android.widget.ListView routes = shownList(a);
		// Skipping the header rows checks the first route itself; item 3 then gives the statistics
		// view, type 4.
		routes.setItemChecked(routes.getHeaderViewsCount(), true);
		menu(a, 3);
		TestStore.await(() -> a.trackView.getCurrentViewType() == 4);
		assertEquals(4, a.trackView.getCurrentViewType());
	}

	private static android.widget.ListView routeList(HelloActivity a) {
		// Item 29 opens the route list, and the first route is checked so that the route items
		// that follow act on it.
		menu(a, 29);
		android.widget.ListView routes = shownList(a);
		routes.setItemChecked(routes.getHeaderViewsCount(), true);
		return routes;
	}

	@Test
	public void routeListMenuItemsReachTheirResults() throws Exception {
		gps();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, milator.tracker.RouteAssistanceService.class);
		// The RouteAssistanceService binder is registered for bindService in the same way as
		// TrackManager's.
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, milator.tracker.RouteAssistanceService.class),
				Robolectric.buildService(milator.tracker.RouteAssistanceService.class, bind).create().get().onBind(bind));
		HelloActivity a = importRoute();
		milator.importer.RouteStore routes = milator.importer.RouteStore.getInstance();
		routeList(a);
		menu(a, 23);
		assertEquals("Rename", dialogTitle());
		routeList(a);
		menu(a, 8);
		// Items 8 and 9 both stop at the same Missing Email dialog.
		assertEquals("Missing Email", dialogTitle());
		routeList(a);
		menu(a, 9);
		assertEquals("Missing Email", dialogTitle());
		routeList(a);
		menu(a, 30);
		assertEquals("Success", dialogTitle());
		// Item 30 reports Success and adds a second route.
		assertEquals(2, java.util.Collections.list(routes.listRoutes()).size());
		// Sort puts the list (stored as Ridge, Reversed - Ridge) in name order
		android.widget.ListView list = routeList(a);
		menu(a, 32);
		java.util.List<String> names = new java.util.ArrayList<>();
		// The wrapped adapter leaves out the header rows, so index i is the i-th route.
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((ApSupplier) rows.getItem(i)).getAp().pop());
		}
		java.util.List<String> sorted = new java.util.ArrayList<>(names);
		// The list's order must match a case-insensitive sort of the same names.
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(2, names.size());
		assertEquals(sorted, names);
		routeList(a);
		menu(a, 28);
		// Item 28 starts route assistance, whose service reports that it is running once started.
		TestStore.await(() -> milator.tracker.RouteAssistanceService.isRunning());
		assertTrue(milator.tracker.RouteAssistanceService.isRunning());
		// the assist bar's Next steps to the route's end and Prev back to its start
		View prev = a.findViewById(ViewIds.prev_button), next = a.findViewById(ViewIds.next_button);
		next.performClick();
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		assertEquals("Start", ((android.widget.TextView) a.findViewById(ViewIds.topLeft)).getText().toString());
		// Item 25 stops assistance.
		menu(a, 25);
		assertFalse(milator.tracker.RouteAssistanceService.isRunning());
		routeList(a);
		menu(a, 27);
		assertTrue(a.trackView.getMapView("c1").canEditRoute());
		routeList(a);
		menu(a, 14);
		assertEquals("Success", dialogTitle());
		// Item 14 reports Success and leaves one route.
		assertEquals(1, java.util.Collections.list(routes.listRoutes()).size());
	}

	private static void checkFirstTrack(HelloActivity a) {
		// Opens the track list, clicks the first day after the headers, and then checks that day's
		// first track.
		menu(a, 0);
		shadowOf(shownList(a)).performItemClick(shownList(a).getHeaderViewsCount());
		settle();
		android.widget.ListView tracks = shownList(a);
		tracks.setItemChecked(tracks.getHeaderViewsCount(), true);
	}

	@Test
	public void replayListsTheDaysThenADaysTrackIsViewedOnTheChart() throws Exception {
		// A recorded track is placed in c1's Harbor tracks folder; the assertions below show three
		// edges starting at 46 N, 7 E.
		milator.storage.RecordedTrack.record(new File(store.getTracksDir("c1", "Harbor", true), "0_5_2026.day"));
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		menu(a, 0);
		assertEquals(0, a.trackView.getCurrentViewType());
		android.widget.ListView days = shownList(a);
		shadowOf(days).performItemClick(days.getHeaderViewsCount());
		settle();
		assertEquals(2, a.trackView.getCurrentViewType());
		android.widget.ListView tracks = shownList(a);
		tracks.setItemChecked(tracks.getHeaderViewsCount(), true);
		menu(a, 6);
		// Item 6 shows the checked track on the chart, possibly after background work, hence the
		// wait for type 3.
		TestStore.await(() -> a.trackView.getCurrentViewType() == 3);
		assertEquals(3, a.trackView.getCurrentViewType());
		// the chart shows the track, centred on its start (46.000 N, 7.0 E)
		MapView map = map(a, "c1");
		assertEquals(3, map.getUniqueTrack().getEdgeCount());
		assertEquals(46.0, map.getMapDrawContext().getProjection().getPoint().x, 0.01);
		assertEquals(7.0, map.getMapDrawContext().getProjection().getPoint().y, 0.01);

		// back in the day's tracks: Share needs an address; Re-Analyze gives the track's statistics
		checkFirstTrack(a);
		menu(a, 8);
		assertEquals("Missing Email", dialogTitle());
		menu(a, 3);
		TestStore.await(() -> a.trackView.getCurrentViewType() == 4);
		assertEquals(4, a.trackView.getCurrentViewType());
		// Edit on the day list, twice
		menu(a, 0);
		// Item 13 toggles the day-list edit mode, on and then off.
		menu(a, 13);
		assertTrue(a.trackView.isDayListEditMode());
		menu(a, 13);
		assertFalse(a.trackView.isDayListEditMode());
	}

	@Test
	public void playReplaysACheckedTrackOnTheChart() throws Exception {
		milator.storage.RecordedTrack.record(new File(store.getTracksDir("c1", "Harbor", true), "0_5_2026.day"));
		HelloActivity a = open("mode", "mm", "key", "c1", "name", "Harbor");
		checkFirstTrack(a);
		// Item 7 plays the checked track; the centre moves only as the replay runs, so the test
		// waits for it.
		menu(a, 7);
		assertEquals(3, a.trackView.getCurrentViewType());
		// the replay centres the chart on the track (46.000 N, 7.0 E), away from the chart's own centre
		MapView map = map(a, "c1");
		TestStore.await(() -> Math.abs(map.getMapDrawContext().getProjection().getPoint().x - 46.0) < 0.01);
		assertEquals(46.0, map.getMapDrawContext().getProjection().getPoint().x, 0.01);
		assertEquals(7.0, map.getMapDrawContext().getProjection().getPoint().y, 0.01);
	}

	@Test
	public void baseMapTilesComeFromTheSettingsHostIntoTheCache() throws Exception {
		// the USA base map opens at zoom 4 on 37.8 N 122.5 W: tile column 2, row 6
		server.reply("/tiles/1.0.0/osm/4/2/6.jpg", new byte[] { 7 });
		HelloActivity a = open("mode", "mm", "key", "_basemap_USA", "name", "USA");
		// The cached tile ends in .ext even though it is fetched as .jpg.
		File cached = new File(milator.storage.BaseMapUtils.getBaseMapCacheDir() + "mqosm/4/2/6.ext");
		drawn(map(a, "_basemap_USA"));
		// Drawing requests the tile, and the test waits for the cache file; it then checks both
		// the server request and the stored byte.
		TestStore.await(() -> cached.exists());
		assertTrue(server.paths.contains("/tiles/1.0.0/osm/4/2/6.jpg"));
		assertEquals(7, Files.readAllBytes(cached.toPath())[0]);
	}
}
