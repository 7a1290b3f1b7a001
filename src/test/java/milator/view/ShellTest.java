/*
 * Exercises the app shell under Robolectric. Each test resets the static device context and the
 * settings singleton by reflection, and most then record acceptance of the terms in the options
 * file. The tests build activities and click through their lists, dialogs and menus. Results are
 * checked through the intents the shadow activity records, the dialog the shadow reports as
 * latest, and the options file on disk, which a second freshStart followed by a new activity reads
 * back. The dialog helpers idle the main looper so that posted showing and click handling have run
 * before anything is inspected.
 */
package milator.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import milator.storage.AppSettings;
import milator.storage.BaseMapUtils;
import milator.storage.DeviceInfo;
import milator.storage.MapStoreClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell: the home screen and its entries, the terms gate, Options, and the Home/Up items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "milator.shell") // a sandbox of its own: the stores it opens stay here
public class ShellTest {

	/** Each test is a fresh start: the device context and the settings are read again. */
	@Before
	public void freshStart() throws Exception {
		setStatic(DeviceInfo.class, "initialized", false);
		setStatic(AppSettings.class, "instance", null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField reaches private fields, setAccessible lifts the access check, and a
		// null receiver is how Field.set writes a static field; a wrong name throws
		// NoSuchFieldException out of the test.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static File optionsFile() {
		// The options file lives under the storage path DeviceInfo reports, so DeviceInfo must be
		// initialised before this is called.
		return new File(DeviceInfo.getStoragePath(), "opts");
	}

	private static void acceptTerms() {
		// The activity is taken through setup() before it becomes the device context; saving the
		// accepted terms writes them to the options file, so home screens built afterwards go
		// straight to their list.
		DeviceInfo.initialize(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		AppSettings.getInstance().setTos(true);
		AppSettings.getInstance().saveOptions();
	}

	private static Dialog shownDialog() {
		// Showing a dialog may be posted to the main looper, so it is drained before the latest
		// dialog is fetched.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		return d;
	}

	private static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// A click may post follow-up work, which idling runs before the caller checks the results.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		acceptTerms();
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// Each row: the label expected at that position, the activity class it must start, and its
		// "mode" extra, null where the entry sets none.
		Object[][] expected = {
			{"Select Chart", MapnameScreen.class, null},
			{"Add Charts+", CountryListActivity.class, null},
			{"Route Manager", HelloActivity.class, "im"},
			{"Tides & Currents", WeatherCountryListActivity.class, null},
			{"Favorite Stations", StationListActivity.class, "favorites"},
			{"View Tracks", HelloActivity.class, "tm"},
			{"Options", OptionsActivity.class, null},
		};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], ((ListEntry) list.getAdapter().getItem(i)).getLabel());
			// The position is passed as the row id as well.
			list.performItemClick(null, i, i);
			// getNextStartedActivity takes the oldest recorded intent off the queue, so each
			// click's intent is checked before the next click.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][1]).getName(), started.getComponent().getClassName());
			assertEquals(expected[i][2], started.getStringExtra("mode"));
		}
		// Entries 7 and 8 fall outside the table: one opens a web page by ACTION_VIEW, the other a
		// dialog.
		assertEquals("Check For Updates", ((ListEntry) list.getAdapter().getItem(7)).getLabel());
		list.performItemClick(null, 7, 7);
		Intent update = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		String url = MapStoreClient.getInstance().getSoftwareInfo(home.getVersion());
		// Only the part before "rand=" is compared, since that parameter differs between calls;
		// the prefix length is taken from the expected URL, so both strings must agree up to it.
		assertEquals(url.substring(0, url.indexOf("rand=")), update.getDataString().substring(0, url.indexOf("rand=")));

		assertEquals("About", ((ListEntry) list.getAdapter().getItem(8)).getLabel());
		list.performItemClick(null, 8, 8);
		Dialog about = shownDialog();
		assertTrue(((TextView) about.findViewById(ViewIds.textline)).getText().toString().startsWith("Copyright"));
	}

	@Test
	public void termsYesSavesAcceptanceNoFinishesTosOpensTerms() throws Exception {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		// With no terms accepted yet, the home screen opens the terms dialog first; Yes must write
		// tos="1" to the options file, and a fresh AppSettings must read it back.
		click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new String(Files.readAllBytes(optionsFile().toPath())).contains("tos=\"1\""));
		assertTrue(new AppSettings().isTos());

		// Deleting the file and resetting the statics brings the terms dialog back for the No
		// case.
		optionsFile().delete();
		freshStart();
		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertFalse(new AppSettings().isTos());

		// No left the terms unaccepted, so the dialog shows again; the neutral button opens the
		// terms page, compared up to its query string, and also finishes the home screen.
		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		click(shownDialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent tos = shadowOf(home).getNextStartedActivity();
		String url = MapStoreClient.getInstance().getTosUrl();
		assertTrue(tos.getDataString().startsWith(url.substring(0, url.indexOf('?'))));
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionsSaveWritesSettingsThatANewStartReadsBack() throws Exception {
		acceptTerms();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		((EditText) options.findViewById(ViewIds.weight)).setText("82.5");
		((EditText) options.findViewById(ViewIds.interval)).setText("5");
		((CheckBox) options.findViewById(ViewIds.showvertstats)).setChecked(true);
		// Save must finish the screen when every field parses.
		options.findViewById(ViewIds.save).performClick();
		assertTrue(options.isFinishing());

		// After the reset, the new screen can only show these values by reading them back from the
		// options file.
		freshStart();
		OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals("82.5", ((EditText) again.findViewById(ViewIds.weight)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(ViewIds.interval)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(ViewIds.showvertstats)).isChecked());
	}

	@Test
	public void optionsBadValueShowsTheErrorDialogAndSavesNothing() throws Exception {
		acceptTerms();
		// The file as acceptTerms wrote it; a rejected save must leave it unchanged byte for byte.
		String before = new String(Files.readAllBytes(optionsFile().toPath()));
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		((EditText) options.findViewById(ViewIds.weight)).setText("heavy");
		options.findViewById(ViewIds.save).performClick();
		AlertDialog error = (AlertDialog) shownDialog();
		assertEquals("Settings Error", shadowOf(error).getTitle().toString());
		// A weight that is not a number leaves the screen open behind the error dialog.
		assertFalse(options.isFinishing());
		assertEquals(before, new String(Files.readAllBytes(optionsFile().toPath())));
	}

	@Test
	public void optionsMenuDiagnosesDeletesCacheAndRegisters() throws Exception {
		acceptTerms();
		// A file in the base map cache gives Delete cache something to remove.
		File tile = new File(BaseMapUtils.getBaseMapCacheDir(), "12/3/4.jpg");
		tile.getParentFile().mkdirs();
		tile.createNewFile();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Menu items are addressed by id: 0 diagnostics, 1 delete cache, 2 activation key, as the
		// assertions below show.
		options.onOptionsItemSelected(new RoboMenuItem(0));
		Dialog diag = shownDialog();
		assertTrue(((EditText) diag.findViewById(ViewIds.inputKey)).getText().toString().startsWith("<diag>"));
		diag.dismiss();

		options.onOptionsItemSelected(new RoboMenuItem(1));
		Dialog confirm = shownDialog();
		assertEquals("Delete cache", shadowOf((AlertDialog) confirm).getTitle().toString());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// Deletion runs off the main thread behind a progress dialog; the loop waits up to 100
		// times 50 ms, idling the looper until another dialog replaces it, and then the success
		// dialog must show and the tile be gone.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Operation successful", shadowOf((AlertDialog) shownDialog()).getTitle().toString());
		assertFalse(tile.exists());

		options.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("Activation key", shadowOf((AlertDialog) shownDialog()).getTitle().toString());
	}

	private static android.view.View findView(android.view.View v, String text) {
		// Matches an action-bar item by its title, or any view by its content description;
		// String.valueOf turns a missing description into "null", so such views never match an
		// ordinary text.
		if (v instanceof ActionMenuItemView && text.equals(((ActionMenuItemView) v).getItemData().getTitle().toString())
				|| text.equals(String.valueOf(v.getContentDescription())))
			return v;
		// Depth-first search in child order, where the first match wins; null means nothing in the
		// subtree matched, and the caller's performClick then throws a NullPointerException.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = findView(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void homeItemOpensHomeAndUpLeavesTheScreen() {
		acceptTerms();
		// Every class here must extend ActivityWithBuiltInDialogs, or the cast below throws
		// ClassCastException.
		Class<?>[] screens = {OptionsActivity.class, CountryListActivity.class, WeatherCountryListActivity.class,
				MapnameScreen.class, AddMapActivity.class, SearchMapActivity.class, TidesAndCurrentsActivity.class,
				StationListActivity.class, MapnamesForSeasonSummary.class, MapnameDownloadScreen.class,
				RncCatalogActivity.class, RncCatalogWithScaleActivity.class, StationCatalogKeyValueActivity.class,
				HighLowTideActivity.class, CurrentStationActivity.class, HelloActivity.class,
				com.example.dungeons.Dungeons.class};
		for (Class<?> screen : screens) {
			// The same extras go to every screen, so any of them that reads country, mode, key or
			// ctype finds a value.
			Intent start = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("country", "0").putExtra("mode", "tm").putExtra("key", "0").putExtra("ctype", "2");
			ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs)
					Robolectric.buildActivity((Class) screen, start).setup().visible().get();
			ShadowLooper.idleMainLooper();
			android.view.View decor = activity.getWindow().getDecorView();
			findView(decor, "Home").performClick();
			Intent home = shadowOf(activity).getNextStartedActivity();
			assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
			// FLAG_ACTIVITY_CLEAR_TOP makes Home return to an existing home screen by clearing the
			// activities above it.
			assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

			// The Up button is found by its content description, "Navigate up".
			findView(decor, "Navigate up").performClick();
			Intent up = shadowOf(activity).getNextStartedActivity();
			// Up either finishes the screen or starts the home screen; when the screen is
			// finishing, up may be null, and the short-circuit keeps it from being read.
			assertTrue(activity.isFinishing()
					|| HomeScreenActivity.class.getName().equals(up.getComponent().getClassName()));
		}
	}
}
