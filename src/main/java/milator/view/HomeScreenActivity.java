/*
 * Builds the home menu as a plain list and turns each tapped entry's numeric code into an action,
 * mostly starting another screen and sometimes showing a built-in dialog. onCreate fills the list
 * from buildMenu, whose entries depend on the product variant, then asks for terms-of-service
 * acceptance while settings show it has not been given. A TrackExportController held in
 * updateChecker follows the lifecycle: it is dropped on pause and before state is saved, and
 * rebuilt on resume, kept only while it reports an export. Dialogs are filled in first and then
 * opened by numeric id.
 */
package milator.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.dungeons.Dungeons;

import milator.storage.AppSettings;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;

public class HomeScreenActivity extends ActivityWithBuiltInDialogs implements AdapterView.OnItemClickListener {
	private LabelListAdapter menuAdapter = null;
	/**
	 * Handed to every TrackExportController this screen creates.
	 */
	ShowRoutesDialogListener dialogHelper = new ShowRoutesDialogListener(this);
	/**
	 * Null whenever no controller is held; set by startDownloadTask and resumeDownloadTask,
	 * cleared by stopDownloadTask.
	 */
	TrackExportController updateChecker = null;
		
	/**
	 * These three listeners back the Yes, No and TOS buttons of the terms-of-service dialog, in
	 * that order.
	 */
	DialogInterface.OnClickListener yesListener = new ConfirmReplaceDialogListener(this);
	DialogInterface.OnClickListener noListener = new ExitDialogListener(this);
	DialogInterface.OnClickListener tosListener = new OpenUrlDialogListener(this);
		

	private String getCopyright() {
		return "Copyright " + (char) 169 + " 2009 Harborline Inc. All Rights "
			+ "Reserved. This product has been derived in part from material from 3rd Parties. "
			+ "For detailed copyright notices and acknowledgements of 3rd parties, please visit http://www.seawaymaps.example/main/tos";
	}
	
	
	private void checkForUpdates() {
		// Base variant: the address comes from MapStoreClient for the current version string and
		// opens in whatever app handles ACTION_VIEW for it; other variants only get a message.
		if (ProductVariant.isBaseVariant()) {
			MapStoreClient client = MapStoreClient.getInstance();
			String softwareUrl = client.getSoftwareInfo(getVersion());
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(softwareUrl));
			startActivity(intent);
		}
		else {
		
			// The message is set first and then dialog id 1 opens it, the same pairing used for
			// message dialogs across these screens.
			showMessageDialog("Update", 
					"Please check AppWorld for updates.", 
					null);
			showDialog(1);
		}
	}


	private void checkTermsOfService() {
		AppSettings settings = AppSettings.getInstance();
		// Runs on every onCreate, so the prompt comes back each time the screen is created until
		// isTos returns true.
		if (!settings.isTos()) {
			showThreeButtonDialog("Terms of Service",
					"You must accept terms of service to use this software. You can read the terms either by clicking on the following \"TOS\" button. The terms of service can also be accessed at " + 
					MapStoreClient.getInstance().getTosUrl() + ".",
					"Yes",
					"No",
					"TOS",
					yesListener,
					noListener,
					tosListener);
			// Id 8 opens the three-button dialog just filled in.
			showDialog(8);
		}
	}

	private void openImport() {
		Intent intent;
		intent = new Intent(this, HelloActivity.class);
		// HelloActivity is started with mode "im" here; View Tracks uses "tm" and MapnameScreen
		// uses "mm".
		intent.putExtra("mode", "im");
		startActivity(intent);
	}

	
	private void openWeatherCountries() {
		Intent intent = new Intent(this, WeatherCountryListActivity.class);
		startActivity(intent);
	}

	
		
	private void openActivityHelper() {
		ShareHelper.shareApp(this);	
	}
	
	/**
	 * Static and taking the caller as context, so any activity can start Dungeons the same way.
	 */
	public static void openDungeons(Activity activity) {
		Intent intent = new Intent(activity, Dungeons.class);
		activity.startActivity(intent);
	}
		
	final void openOptions() {
		Intent intent = new Intent(this, OptionsActivity.class);
		startActivity(intent);
	}

	private void openSeasonSummary() {
		Intent intent = new Intent(this, MapnamesForSeasonSummary.class);
		startActivity(intent);
	}
		
	private void startDownloadTask() {
		// Each start builds a new controller bound to this activity and the shared dialogHelper,
		// then calls exportAll with false.
		updateChecker = new TrackExportController(this, dialogHelper);
		
		updateChecker.exportAll(false);
	}

	
	private void stopDownloadTask() {
		if (updateChecker != null) {
			// Repeated calls do nothing once updateChecker is null.
			updateChecker.cancelExport();
			updateChecker = null;
		}
	}
	
	
	private void resumeDownloadTask() {
		updateChecker = new TrackExportController(this, dialogHelper);
	
		// The new controller is kept only if checkExportStatus returns true, so after resume
		// updateChecker stays null when there is nothing to follow.
		if (!updateChecker.checkExportStatus()) {
			// reset to stop
			updateChecker = null;
		}
	}

	
	private String getVersionLabel() {
		StringBuffer buffer = new StringBuffer();
		// For display name "Charts" and version "2.1" the label is "Charts (v2.1)"; if the version
		// lookup failed it becomes "Charts (v)".
		String version = getVersion();
		String appName = getAppName();
		
		buffer.append(appName + " (v" + version + ")");
		MapStoreClient client = MapStoreClient.getInstance();
		
		return buffer.toString();
	}

	
	final void showHelp() {
		showAbout(getVersionLabel(),
				"<table>"
					+ "<tr><td><b>Help/Tips</a></td></tr><tr<td><ul> "
					+ "<li>Start by adding your favorite charts via <b>'Add Maps+'</b></li><br>"
					+ "<li>For demo videos/help/FAQs visit <a href=\"http://www.seawaymaps.example\">Seaway Maps (seawaymaps dot example) </a></li><br>"
					+ "<li>Open the chart and press <b>menu button</b> to access all features</li> <br>"
					+ "<li>For support email us at <b>support AT seawaymaps dot example</b>.</a></li><br> "
					+ "<li>Select <b>'Help/About Us'</b> to view this message any time.</li><br> "
					+ "</ul>"
					+ "</td></tr></table>",
					getCopyright(), 
					null);
		showDialog(10);
	}
	
		
	/**
	 * Falls back to an empty string when the package lookup throws, so callers do not see an
	 * exception from here.
	 */
	public String getVersion() {
		String appVersion = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName;
		} catch (Exception e) {
		}
		return appVersion;
	}
	
	
	public String getAppName() {
		String appName = ProductVariant.getDisplayName();
		return appName;
	}

	
	/**
	 * Entry codes are not positions: onItemClick switches on the code, so reordering entries here
	 * changes nothing else. Check For Updates is left out when ProductVariant.isAstore() is true,
	 * and Purchase Chart Folios is added only when isAstoreUkOrCa() is true.
	 */
	LabelListAdapter buildMenu() {
		LabelListAdapter adapter = new LabelListAdapter(this);
		
		adapter.add(new ListEntry(this, (short) 0, "Select Chart"));
		adapter.add(new ListEntry(this, (short) 1, "Add Charts+"));
		adapter.add(new ListEntry(this, (short) 8, "Route Manager"));
		adapter.add(new ListEntry(this, (short) 9, "Tides & Currents"));
		adapter.add(new ListEntry(this, (short) 12, "Favorite Stations"));
		
		adapter.add(new ListEntry(this, (short) 2, "View Tracks"));
		adapter.add(new ListEntry(this, (short) 3, "Options"));
		
		if (!ProductVariant.isAstore()) {
			adapter.add(new ListEntry(this, (short) 6, "Check For Updates"));
		}
		
		if (ProductVariant.isAstoreUkOrCa()) {
			adapter.add(new ListEntry(this, (short) 10, "Purchase Chart Folios"));
		}
		
		adapter.add(new ListEntry(this, (short) 7, "About"));
		return adapter;
	}

	
	protected boolean shouldNavigateUp() {
		return true;
	}
	
	protected void setProgressHidden() {
		getProgressDialog().hide();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Welcome to Seaway Maps");
		ListView listView = new ListView(this);
		menuAdapter = buildMenu();
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		
		// Runs after the content view is set, so the menu is already built behind the prompt.
		this.checkTermsOfService();
	}

	
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Reads the entry back from the clicked list's adapter and dispatches on its code; for
		// example tapping Options yields code 3 and opens OptionsActivity.
		ListAdapter adapter = (ListAdapter) parent.getAdapter();
		Object obj = adapter.getItem(position);
		if (obj != null) {
			ListEntry list = (ListEntry) obj;
			short i = list.getCode();
			switch (i) {
			case 0:
				Intent intent = new Intent(this, MapnameScreen.class);
				startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent(this, CountryListActivity.class);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(this, HelloActivity.class);
				intent2.putExtra("mode", "tm");
				
				startActivity(intent2);
				break;
			// Code 9 is Tides & Currents and goes to the weather country list; code 8 is Route
			// Manager and goes to HelloActivity with mode "im".
			case 9:
				openWeatherCountries();
				break;
			case 8:
				openImport();
				break;
			case 12:
				TidesAndCurrentsActivity.openFavorites(this);
				break;
			case 3:
				openOptions();
				break;
			case 4:
				startDownloadTask();
				break;
			case 5:
				openSeasonSummary();
				break;
			case 6:
				checkForUpdates();
				break;
			case 11:
				openActivityHelper();
				break;
			// Code 10 is the Purchase Chart Folios entry.
			case 10:
				openDungeons(this);
				break;
			case 7:
				showHelp();
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Only the action-bar home item is handled, consumed through shouldNavigateUp; every other
		// item returns false.
		case android.R.id.home:
			result = shouldNavigateUp();
		}
		return result;
	}
	
	
	@Override
	protected void onPause() {
		// Paired with onResume: the controller is torn down here and rebuilt there.
		stopDownloadTask();
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		resumeDownloadTask();
		super.onResume();
	}

	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Stopped here as well as in onPause.
		stopDownloadTask();
		super.onSaveInstanceState(state);
	}
}
