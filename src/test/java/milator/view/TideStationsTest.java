/*
 * Tests the Tides & Currents screens: the region list, each region's menu, catalogue pages read
 * from files written into the catalogue folder, station lists, the hand-off to the map,
 * favourites, and the tide and current tables. An embedded HTTP server answers every path with
 * whatever status and reply the test sets, and records the last request. The milator.server
 * property points the app at that server for each test. Screens load in the background, so await
 * drains the main looper in a loop until a condition holds. Small helpers turn list labels, table
 * rows, dialog titles and started intents into strings for the assertions.
 */
package milator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.tide.CatalogStore;
import milator.tide.StationReading;

/**
 * Tides & Currents screens against a local stand-in for the store server (system property
 * milator.server), as the station screens run behind the activation gate.
 */
@RunWith(RobolectricTestRunner.class)
public class TideStationsTest {
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads status and reply and writes lastRequest
	 * while the test thread does the opposite.
	 */
	private volatile int status = 200;
	private volatile byte[] reply = new byte[0];
	/**
	 * The request path and query, a space, then the body as UTF-8, so tests can look for
	 * parameters in either part.
	 */
	private volatile String lastRequest = "";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress() reports for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			lastRequest = ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 tells the server that no body follows, which is the case for an empty
			// reply; otherwise the exact byte count is sent.
			ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
		});
		server.start();
		System.setProperty("milator.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// The property is moved off the port of the server that is being stopped.
		System.setProperty("milator.server", "127.0.0.1:9");
		server.stop(0);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of idling plus a 20 ms sleep, about six seconds; the final check fails
		// the test if the condition never holds.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when there is no dialog or it is hidden, so the conditions passed to await can
		// compare titles without a null check.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getTitle()) : "";
	}

	private static String dialogMessage() {
		// Expects that some alert dialog has already been shown.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of one table row as shown: its cells joined by a space. */
	private static String row(ListView list, int index) {
		// A fresh row view is built from the adapter for the index; hidden cells are skipped and
		// every other cell must be a TextView, giving for example "10:42AM 9.8H" at the end of a
		// tide row.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(index, null, list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i).getVisibility() == View.VISIBLE)
				s.append(s.length() > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
		return s.toString();
	}

	/** The first ListView under v. */
	private static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	private static ListView list(Activity a) {
		return find(a.findViewById(android.R.id.content));
	}

	private static int rows(ListView list) {
		// The table lists count their footer views in the adapter, so these are subtracted to
		// leave data rows only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Station screens are started by explicit class name in package milator.view; the id picks the
	 * station asked of the server, and the name becomes the screen title.
	 */
	private static Intent station(Class<?> cls, String id, String name, String type) {
		// The extras as TideStationLauncher puts them after the activation gate.
		return new Intent().setClassName("milator.view", cls.getName())
				.putExtra("stationid", id).putExtra("stationname", name)
				.putExtra("longitude", "42.355").putExtra("latitude", "-71.05").putExtra("type", type);
	}

	/**
	 * Each item view must be a single TextView; labels are joined with "|", and an empty list
	 * gives "".
	 */
	private static String labels(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
		return s.toString();
	}

	private static void tap(ListView list, int i) {
		// Idling after the click runs whatever the click posted, such as a started intent or a
		// dialog.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String extras(Intent i) {
		// The short class name keeps a leading dot for classes in the app's package, as in
		// ".StationCatalogKeyValueActivity 0 1 top.top"; a missing extra prints as null.
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("country") + " " + i.getStringExtra("ctype") + " " + i.getStringExtra("key");
	}

	/** Writes catalogue files into the folder where Refresh unpacks them. */
	private static void catalogue(String... nameAndText) throws Exception {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		File dir = new File(CatalogStore.getInstance().getDirectory(0, 0));
		dir.mkdirs();
		// Arguments come in name, text pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException; each text is written as ISO-8859-1.
		for (int i = 0; i < nameAndText.length; i += 2)
			Files.write(new File(dir, nameAndText[i]).toPath(), nameAndText[i + 1].getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * A header line, then each field of a station on its own line with an empty note: two
	 * stations, Boston at 42.355, -71.05 and Woods Hole at 41.523, -70.672.
	 */
	private static final String STATIONS = "id,name,lat,lon,note\n8443970\nBoston, MA\n42.355\n-71.05\n\n8447930\nWoods Hole, MA\n41.523\n-70.672\n\n";

	@Test
	public void regionListAndEachRegionsMenu() {
		WeatherCountryListActivity regions = Robolectric.buildActivity(WeatherCountryListActivity.class).setup().get();
		ListView list = list(regions);
		// Six entries; the last one opens the favourites list.
		assertEquals("USA|Canada|United Kingdom|Germany|New Zealand|Favorite Stations", labels(list));
		tap(list, 0);
		// The USA intent is kept to start that region's menu below.
		Intent usa = shadowOf(regions).getNextStartedActivity();
		tap(list, 3);
		// Germany, the fourth entry, goes straight to the top page of its catalogue with country 7
		// and type 0.
		assertEquals(".StationCatalogKeyValueActivity 7 0 top.top", extras(shadowOf(regions).getNextStartedActivity()));

		TidesAndCurrentsActivity menu = Robolectric.buildActivity(TidesAndCurrentsActivity.class, usa).setup().get();
		ListView items = list(menu);
		assertEquals("High/Low Tide Predictions|Tidal Current Predictions|Active Current Stations|Favorite Stations", labels(items));
		tap(items, 1);
		// Tidal currents open the top page with catalogue type 1 and active current stations with
		// type 2; favourites carry the mode "favorites" instead.
		assertEquals(".StationCatalogKeyValueActivity 0 1 top.top", extras(shadowOf(menu).getNextStartedActivity()));
		tap(items, 2);
		assertEquals(".StationCatalogKeyValueActivity 0 2 top.top", extras(shadowOf(menu).getNextStartedActivity()));
		tap(items, 3);
		assertEquals("favorites", shadowOf(menu).getNextStartedActivity().getStringExtra("mode"));
		// Canada, country 1, has no Active Current Stations entry.
		TidesAndCurrentsActivity canada = Robolectric.buildActivity(TidesAndCurrentsActivity.class,
				new Intent().putExtra("country", "1")).setup().get();
		assertEquals("High/Low Tide Predictions|Tidal Current Predictions|Favorite Stations", labels(list(canada)));
	}

	@Test
	public void cataloguePagesLeadToAStationListBehindTheActivationGate() throws Exception {
		// Three levels: top.top names one group file, ne.grp names two station files, and ma.stn
		// holds the stations.
		catalogue("top.top", "file,label\nne.grp\nNew England\n", "ne.grp", "file,label,note\nme.stn\nMaine\n\nma.stn\nMassachusetts\n\n",
				"ma.stn", STATIONS);
		StationCatalogKeyValueActivity top = Robolectric.buildActivity(StationCatalogKeyValueActivity.class,
				new Intent().putExtra("country", "0").putExtra("key", "top.top").putExtra("ctype", "0")).setup().get();
		ListView list = list(top);
		// Pages read their files in the background, so the test waits for the rows before tapping.
		await(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals(".StationCatalogKeyValueActivity 0 0 ne.grp", extras(next));
		StationCatalogKeyValueActivity page = Robolectric.buildActivity(StationCatalogKeyValueActivity.class, next).setup().get();
		ListView pageList = list(page);
		await(() -> "Maine|Massachusetts".equals(labels(pageList)));
		tap(pageList, 1);
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(".StationListActivity 0 0 ma.stn", extras(next));

		StationListActivity stations = Robolectric.buildActivity(StationListActivity.class, next).setup().get();
		ListView rows = list(stations);
		await(() -> "Boston, MA|Woods Hole, MA".equals(labels(rows)));
		tap(rows, 0);
		// Tapping a station asks for an activation key first, and no screen is started.
		assertEquals("Activation key", dialogTitle());
		assertNull(shadowOf(stations).getNextStartedActivity());

		// a catalogue not downloaded yet shows only the Refresh button
		StationCatalogKeyValueActivity canada = Robolectric.buildActivity(StationCatalogKeyValueActivity.class,
				new Intent().putExtra("country", "1").putExtra("key", "top.top").putExtra("ctype", "0")).setup().get();
		assertEquals(View.VISIBLE, canada.findViewById(ViewIds.refresh).getVisibility());
		assertEquals(View.GONE, list(canada).getVisibility());
	}

	@Test
	public void stationsShownOnTheMap() throws Exception {
		catalogue("ma.stn", STATIONS);
		StationListActivity stations = Robolectric.buildActivity(StationListActivity.class,
				new Intent().putExtra("country", "0").putExtra("key", "ma.stn").putExtra("ctype", "0")).setup().get();
		await(() -> list(stations).getAdapter().getCount() == 2);
		// On this station list, the refresh view starts the map in mode "mm", with "st" as the sl
		// extra.
		stations.findViewById(ViewIds.refresh).performClick();
		Intent map = shadowOf(stations).getNextStartedActivity();
		assertEquals(".HelloActivity mm st", map.getComponent().getShortClassName() + " " + map.getStringExtra("mode") + " " + map.getStringExtra("sl"));
		// The stations reach the map through the shared vector holder, Boston first.
		Vector onMap = SharedVectorHolder.getInstance().getItems();
		StationReading boston = (StationReading) onMap.get(0);
		assertEquals("Boston, MA", boston.getState());
		// Mercator pixel at zoom 18 of 42.355 N, 71.05 W, which the marker overlay scales from
		assertEquals(20309752, boston.getCount(), 2);
		assertEquals(24822654, boston.getKind(), 2);
	}

	@Test
	public void addAndRemoveAFavouriteStation() throws Exception {
		// The tide table loads its two rows before the station is added to favourites.
		reply = TIDES.getBytes(StandardCharsets.UTF_8);
		HighLowTideActivity a = Robolectric.buildActivity(HighLowTideActivity.class,
				station(HighLowTideActivity.class, "8443970", "Boston, MA", "0")).setup().get();
		await(() -> rows(list(a)) == 2);
		// Removing the stored favourites file makes the list start empty, and the favourites
		// screen reports this in a dialog.
		new File(AppSettings.getInstance().getBaseDirAlt(), "marineweather/favstns.txt.gz").delete();
		Robolectric.buildActivity(StationListActivity.class, new Intent().putExtra("mode", "favorites")).setup();
		assertEquals("You have not added any favorites.", dialogMessage());

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Menu item 3 adds the open station to the favourites.
		a.onOptionsItemSelected(menu.findItem(3));
		await(() -> "Success".equals(dialogTitle()));
		StationListActivity favs = Robolectric.buildActivity(StationListActivity.class, new Intent().putExtra("mode", "favorites")).setup().get();
		ListView rows = list(favs);
		await(() -> "Boston, MA".equals(labels(rows)));
		StationReading saved = ((StationRow) rows.getAdapter().getItem(0)).getStation();
		// The saved station keeps the station id as its name, plus its coordinates.
		assertEquals("8443970 42.355 -71.05", saved.getName() + " " + saved.getLatitude() + " " + saved.getLongitude());

		// A long press opens a dialog whose list offers View, Remove from Favorites and Cancel.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ListView options = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertEquals("View|Remove from Favorites|Cancel", labels(options));
		tap(options, 1);
		// The message is read only once the Success dialog shows; after the removal the list has
		// no rows.
		await(() -> "Remove from favorites successfull.".equals(dialogTitle().equals("Success") ? dialogMessage() : ""));
		assertEquals("", labels(rows));
	}

	/**
	 * Two predictions for one day, a high of 9.8 at 10:42 AM and a low of -0.4 at 4:55 PM, which
	 * the table shows as rows ending "10:42AM 9.8H" and "4:55PM -0.4L".
	 */
	private static final String TIDES = "<?xml version=\"1.0\"?><tideprediction><stationid>8443970</stationid><data>"
			+ "<item><date>2025-01-05</date><day>Sun</day><time>10:42 AM</time><pred>9.8</pred><highlow>H</highlow></item>"
			+ "<item><date>2025-01-05</date><day>Sun</day><time>4:55 PM</time><pred>-0.4</pred><highlow>L</highlow></item>"
			+ "</data></tideprediction>";

	@Test
	public void tideTableThenCachedReplyAfterAFailedRequest() throws Exception {
		reply = TIDES.getBytes(StandardCharsets.UTF_8);
		HighLowTideActivity a = Robolectric.buildActivity(HighLowTideActivity.class,
				station(HighLowTideActivity.class, "8443970", "Boston, MA", "0")).setup().get();
		assertEquals("Boston, MA", String.valueOf(a.getSupportActionBar().getTitle()));
		ListView list = list(a);
		await(() -> rows(list) == 2);
		// The request path has no query string, so the parameters checked next come from the body.
		assertTrue(lastRequest, lastRequest.startsWith("/stores/get_marine_station/ "));
		assertTrue(lastRequest, lastRequest.contains("stationinfo=tideprediction") && lastRequest.contains("stationid=8443970"));
		assertEquals("01/05 Sun 10:42AM 9.8H", row(list, 0));
		assertEquals("01/05 Sun 4:55PM -0.4L", row(list, 1));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Item 2 is offered for this station; the UK test below finds it missing for a GB_ id.
		assertTrue(menu.findItem(2) != null);

		// From here every request fails with 500: refresh shows Error, its negative button offers
		// the cached data, and accepting that shows the earlier reply again.
		status = 500;
		a.onOptionsItemSelected(menu.findItem(1));
		await(() -> "Error".equals(dialogTitle()));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("View Cached Data?", dialogTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		await(() -> rows(list) == 2 && !dialogTitle().equals("View Cached Data?"));
		assertEquals("01/05 Sun 4:55PM -0.4L", row(list, 1));
	}

	@Test
	public void ukTideStationHidesMonthly() {
		// The request fails, but only the menu is checked: item 2 is absent for a UK station,
		// while the refresh item, 1, remains.
		status = 500;
		HighLowTideActivity a = Robolectric.buildActivity(HighLowTideActivity.class,
				station(HighLowTideActivity.class, "GB_0113", "London Bridge", "0")).setup().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(2));
		assertTrue(menu.findItem(1) != null);
	}

	@Test
	public void currentTableShowsSpeedSlackAndDirection() throws Exception {
		// A flood item with speed 1.2 at 45 degrees and a slack item with an empty direction; one
		// timestamp ends in Z and the other does not, and both show as plain clock times.
		reply = ("<?xml version=\"1.0\"?><currents><stationId>BOS1111</stationId><unit>knots</unit>"
				+ "<item type=\"flood\"><timeStamp>2025-01-05T10:42:00Z</timeStamp><CS>1.2</CS><CD>45</CD></item>"
				+ "<item type=\"slack\"><timeStamp>2025-01-05T13:10:00</timeStamp><CS>0.0</CS><CD></CD></item>"
				+ "</currents>").getBytes(StandardCharsets.UTF_8);
		CurrentStationActivity a = Robolectric.buildActivity(CurrentStationActivity.class,
				station(CurrentStationActivity.class, "BOS1111", "Boston Harbor", "1")).setup().get();
		ListView list = list(a);
		await(() -> rows(list) == 2);
		assertTrue(lastRequest, lastRequest.contains("stationinfo=currentsprediction"));
		assertEquals("01/05 10:42 1.2 45.0", row(list, 0));
		// Slack rows show "(Slack)", with "--" in place of a direction.
		assertEquals("01/05 13:10 (Slack) --", row(list, 1));
	}

	@Test
	public void expiredTrialShowsDialogAndOpensUpgradePage() throws Exception {
		// An error element with the reason trial_expired; its text becomes the dialog message.
		reply = "<response><error reason=\"trial_expired\">Your trial has ended.</error></response>".getBytes(StandardCharsets.UTF_8);
		CurrentStationActivity a = Robolectric.buildActivity(CurrentStationActivity.class,
				station(CurrentStationActivity.class, "BOS2222", "Deer Island", "2")).setup().get();
		await(() -> "Trial Version Expired".equals(dialogTitle()));
		assertEquals("Your trial has ended.", dialogMessage());
		// The request for this station carries no begindate.
		assertFalse(lastRequest.contains("begindate"));
		click(DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Accepting opens the upgrade page through an ACTION_VIEW intent.
		assertTrue(open.getDataString(), open.getDataString().contains("/main/upgrade_from_trial/?platform=android&package="));
	}
}
