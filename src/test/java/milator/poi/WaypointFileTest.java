/*
 * Adds, renames and deletes a waypoint in the default waypoint file by running MapLoadTask with
 * different type codes. After each step the file is read back with type 0. Each task runs on the
 * test thread, and its callback fills the shared fields, which run asserts and returns.
 */
package milator.poi;

import android.app.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import milator.storage.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** New waypoint, rename and delete in the default waypoint file, as the map screen runs MapLoadTask. */
@RunWith(RobolectricTestRunner.class)
public class WaypointFileTest {
	private WaypointCollection result;
	private boolean failed;
	private String error;

	@Before
	public void storage() {
		DeviceInfo.initialize(Robolectric.buildActivity(Activity.class).get());
	}

	private WaypointCollection run(MapLoadTask task) {
		task.run();
		assertFalse(error, failed);
		return result;
	}

	private MapLoadTask task(int type) {
		return new MapLoadTask((t, name, coll, err, msg) -> { result = coll; failed = err; error = msg; }, type);
	}

	@Test
	public void newWaypointIsStoredThenRenamedThenDeleted() {
		// Type 2 stores the waypoint set here at latitude 42.125, longitude -71.25, which the type
		// 0 reload then returns as entry 0.
		MapLoadTask add = task(2);
		add.setWaypoint(42.125, -71.25, Float.NaN, 0, "Car");
		run(add);
		WaypointCollection list = run(task(0));
		assertEquals(1, list.size());
		Waypoint car = list.waypointAt(0);
		assertEquals("Car", car.getName());
		assertEquals(42.125f, car.getLatitude(), 1e-6f);
		assertEquals(-71.25f, car.getLongitude(), 1e-6f);

		// Type 4 renames the waypoint at the index in the given collection to the new name. Type
		// 5, below, deletes it, with the name left empty.
		MapLoadTask rename = task(4);
		rename.setCollection(list);
		rename.setIndex(0, "Truck");
		run(rename);
		list = run(task(0));
		assertEquals(1, list.size());
		assertEquals("Truck", list.waypointAt(0).getName());

		MapLoadTask delete = task(5);
		delete.setCollection(list);
		delete.setIndex(0, "");
		run(delete);
		assertEquals(0, run(task(0)).size());
	}
}
