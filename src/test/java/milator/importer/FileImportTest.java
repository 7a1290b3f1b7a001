/*
 * Writes small GPX, KML and KMZ files into an incoming folder under the map store's storage root,
 * runs the matching import task on each and reads the results back through RouteStore. importFile
 * picks GpxImportTask or KmlImportTask by path. The listener it passes records the failure flag
 * and message in shared fields, which are asserted right after the task runs. route finds the
 * stored route whose listed value equals a name and loads it into a RouteTrackModel for the
 * checks. storage must run first, so DeviceInfo is initialized before MapStore supplies the root.
 */
package milator.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.tracker.GpsPoint;
import milator.tracker.RouteTrackModel;
import milator.util.FormPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GPX, KML and KMZ files imported as the file browser's import runs them, read back from the route store. */
@RunWith(RobolectricTestRunner.class)
public class FileImportTest {
	/**
	 * Set by the import listener and checked immediately after each task's run().
	 */
	private boolean failed;
	private String message;
	/**
	 * Folder the test files are written into. storage() creates it, so it exists before write is
	 * called.
	 */
	private File dir;

	@Before
	public void storage() {
		// DeviceInfo needs a Robolectric activity before MapStore can return the storage root used
		// on the next line.
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
		dir = new File(MapStore.getInstance().getStorageRoot(), "incoming");
		dir.mkdirs();
	}

	/**
	 * Writes the text as UTF-8 to a file of that name in dir, replacing any earlier content, and
	 * returns its path for importFile.
	 */
	private String write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/**
	 * The task is run directly with run(), so the listener has fired before failed is asserted.
	 * The message is shown if the import failed.
	 */
	private void importFile(String path) {
		ImportListener done = (err, msg) -> { failed = err; message = msg; };
		// Any path that is not GPX must pass isKmlFile, which the KMZ tests show also accepts .kmz
		// and .KMZ. An unrecognized extension fails at this assertion rather than inside the KML
		// task.
		if (GpxImportTask.isGpxFile(path)) {
			new GpxImportTask(path, done).run();
		} else {
			assertEquals(true, KmlImportTask.isKmlFile(path));
			new KmlImportTask(path, done).run();
		}
		assertFalse(message, failed);
	}

	/**
	 * listRoutes yields FormPart entries whose value is the display name and whose name is the key
	 * createRoute takes. The first match is loaded into a fresh model. A miss fails with the whole
	 * list of stored routes.
	 */
	private RouteTrackModel route(String name) throws Exception {
		for (Object o : Collections.list(RouteStore.getInstance().listRoutes())) {
			FormPart entry = (FormPart) o;
			if (name.equals(entry.value)) {
				RouteTrackModel model = new RouteTrackModel();
				RouteStore.getInstance().createRoute((String) entry.name, name).loadFrom(model);
				return model;
			}
		}
		throw new AssertionError("no route " + name + " in " + Collections.list(RouteStore.getInstance().listRoutes()));
	}

	@Test
	public void gpxTrackBecomesRouteWithItsNamedPointAndWaypoint() throws Exception {
		// Three track points, the middle one named Col, plus a standalone wpt named Hut. The
		// checks expect Hut as the route's waypoint 0 and Col as the name on edge 1.
		importFile(write("ridge.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<wpt lat=\"42.5\" lon=\"-71.5\"><name>Hut</name><ele>300</ele></wpt>"
				+ "<trk><name>Ridge</name><trkseg>"
				+ "<trkpt lat=\"42.1\" lon=\"-71.1\"><time>2024-01-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"42.2\" lon=\"-71.2\"><name>Col</name><time>2024-01-01T10:10:00Z</time></trkpt>"
				+ "<trkpt lat=\"42.3\" lon=\"-71.3\"><time>2024-01-01T10:20:00Z</time></trkpt>"
				+ "</trkseg></trk></gpx>"));
		RouteTrackModel ridge = route("Ridge");
		assertEquals(3, ridge.pointCount());
		// Ys hold latitudes and Xs longitudes as floats, hence the 1e-5 tolerance.
		assertEquals(42.2f, ridge.getYs().getAt(1), 1e-5f);
		assertEquals(-71.2f, ridge.getXs().getAt(1), 1e-5f);
		assertEquals("Col", ridge.getEdge(1).getName());
		assertEquals("Hut", ridge.getPoints().waypointAt(0).getName());
	}

	@Test
	public void gpxWaypointsAloneBecomeAWaypointFile() throws Exception {
		// With no trk element, the two wpt become a waypoint file listed under the base name huts
		// instead of a route.
		importFile(write("huts.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\">"
				+ "<wpt lat=\"42.5\" lon=\"-71.5\"><name>Upper Hut</name></wpt>"
				+ "<wpt lat=\"42.6\" lon=\"-71.6\"><name>Lower Hut</name></wpt></gpx>"));
		FormPart entry = null;
		// Keeps the last listed entry whose value is huts, or null if there is none.
		for (Object o : Collections.list(RouteStore.getInstance().listWaypoints())) {
			entry = "huts".equals(((FormPart) o).value) ? (FormPart) o : entry;
		}
		assertNotNull(entry);
		// The result of the entry's peek() is what loadFromPath reads.
		WaypointCollection huts = WaypointManager.getInstance().loadFromPath(
				RouteStore.getInstance().getWaypointEntry((String) entry.name, (String) entry.value).peek(), false);
		assertEquals(2, huts.size());
		assertEquals("Lower Hut", huts.waypointAt(1).getName());
		assertEquals(42.6f, huts.waypointAt(1).getLatitude(), 1e-5f);
	}

	/**
	 * KML coordinates are lon,lat,alt, so -71.1,42.1,110 is latitude 42.1, longitude -71.1,
	 * altitude 110. The LineString becomes the route Valley and the Point Placemark its waypoint
	 * Spring.
	 */
	private static final String KML = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
			+ "<Placemark><name>Valley</name><LineString><coordinates>-71.1,42.1,110 -71.2,42.2,120</coordinates></LineString></Placemark>"
			+ "<Placemark><name>Spring</name><Point><coordinates>-71.3,42.3,130</coordinates></Point></Placemark>"
			+ "</Document></kml>";

	/**
	 * Shared by the KML and both KMZ tests, so every form of the file must give the same route.
	 */
	private void checkValley() throws Exception {
		RouteTrackModel valley = route("Valley");
		assertEquals(2, valley.pointCount());
		assertEquals(42.2f, valley.getYs().getAt(1), 1e-5f);
		assertEquals("Spring", valley.getPoints().waypointAt(0).getName());
	}

	@Test
	public void kmlLineStringBecomesRouteWithAltitudes() throws Exception {
		importFile(write("valley.kml", KML));
		checkValley();
		for (Object o : Collections.list(RouteStore.getInstance().listRoutes())) {
			if ("Valley".equals(((FormPart) o).value)) {
				TrackRecord r = RouteStore.getInstance().createRoute((String) ((FormPart) o).name, "Valley");
				// The record's first child holds the source points. Its first GpsPoint keeps the
				// altitude 110 from the first coordinate triple.
				GpsPoint first = (GpsPoint) ((TrackSource) r.getChildren().elementAt(0)).getSource().points().nextElement();
				assertEquals(110f, first.elevation, 1e-3f);
			}
		}
	}

	@Test
	public void kmzIsUnpackedAndItsKmlImported() throws Exception {
		importKmz("valley.kmz");
		checkValley();
	}

	/**
	 * Zips the shared KML as doc.kml into a file of the given name in dir. The try block closes
	 * the stream before the import, so the archive is complete when read.
	 */
	private void importKmz(String name) throws Exception {
		File kmz = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(KML.getBytes(StandardCharsets.UTF_8));
		}
		importFile(kmz.getPath());
	}

	@Test
	public void gpxPointsWithBadOrMissingCoordinatesAreSkipped() throws Exception {
		// The wpt has no lon, the first trkpt has a non-numeric lat and the second has no lat. The
		// assertions show only the third trkpt is kept, as point 0.
		importFile(write("marsh.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\">"
				+ "<wpt lat=\"1\"><name>Nowhere</name></wpt>"
				+ "<trk><name>Marsh</name><trkseg>"
				+ "<trkpt lat=\"north\" lon=\"-71.1\"/><trkpt lon=\"-71.2\"/><trkpt lat=\"42.3\" lon=\"-71.3\"/>"
				+ "</trkseg></trk></gpx>"));
		RouteTrackModel marsh = route("Marsh");
		assertEquals(1, marsh.pointCount());
		assertEquals(42.3f, marsh.getYs().getAt(0), 1e-5f);
	}

	@Test
	public void uppercaseKmzIsUnpackedToo() throws Exception {
		// An upper-case extension must be recognized just as the lower-case one is.
		importKmz("ROUTE.KMZ");
		checkValley();
	}
}
