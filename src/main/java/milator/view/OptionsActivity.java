/*
 * Shows the options panel and a menu of extra actions: a diagnostics dialog, a cache purge through
 * CacheManager, and registration through ActivationController. The panel's save callback is
 * diagnoseAction and its cancel callback is cacheAction, both built with this activity. A purge
 * started here is held in cacheDeleter so that onPause can call cancelPurge on it.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import milator.storage.DeviceInfo;
import milator.storage.MapStoreClient;

/**
 * The main activity for setting the application options
 */
public class OptionsActivity extends ActivityWithBuiltInDialogs {
	// the gui panel for the options
	private OptionsView settingsPanel;	
	// handlers for the button clicks
	OptionsCallback diagnoseAction = new OptionsResultCallback(this);
	OptionsCallback cacheAction = new OptionsFinishCallback(this);
	AdapterView.OnItemClickListener itemClickHandler = new OptionsDismissListener(this);
	
	/**
	 * Null until Delete Cache is chosen. Each choice replaces it with a new CacheManager, so only
	 * the latest one is cancelled on pause.
	 */
	private CacheManager cacheDeleter = null;
	
	/**
	 * Turns null into an empty string, so the concatenations below never write the text "null"
	 * into the report.
	 */
	private static final String orEmpty(String input) {
		return (input == null) ? "" : input;  
	}
	
	/**
	 * Builds XML-like text with one tag per DeviceInfo value, the density from DeviceInfo and from
	 * the default display, and the Build product, model and display strings; a missing value
	 * becomes an empty tag.
	 */
	private String buildDiagnosticInfo() {		
		String wifi_mac_address = orEmpty(DeviceInfo.getDeviceKey());
		String phone_number = orEmpty(DeviceInfo.getDeviceId(this));
		
		String secure_id = orEmpty(DeviceInfo.getSecureAndroidId(this));
		String settings_id = orEmpty(DeviceInfo.getSettingsAndroidId(this));
		String stored_id = orEmpty(DeviceInfo.loadStoredId());
		String store_path = orEmpty(DeviceInfo.getStoragePath());
		
		StringBuffer buf = new StringBuffer();
		buf.append("<diag>\n");

		buf.append("<cur>" + wifi_mac_address + "</cur>\n");		
		buf.append("<tpm>" + phone_number + "</tpm>\n");
		
		buf.append("<sec>" + secure_id + "</sec>\n");
		buf.append("<dep>" + settings_id + "</dep>\n");
		buf.append("<fke>" + stored_id + "</fke>\n");
		
		buf.append("<dir>" + store_path + "</dir>\n");
		buf.append("<dsf>" + DeviceInfo.getDensity() + "</dsf>\n");
		// getMetrics fills the DisplayMetrics passed in, so the density read below is that of the
		// default display.
		DisplayMetrics p = new DisplayMetrics();
		Display d = this.getWindowManager().getDefaultDisplay();
		d.getMetrics(p);
		buf.append("<den>" + p.density + "</den>\n");
		
		String model = Build.MODEL;
		if(model ==null)
			model = "";
		String version = Build.DISPLAY;
		if(version ==null)
			version = "";
		String prod = Build.PRODUCT;
		if(prod == null)
			prod = "";
		// The three Build strings are joined by spaces inside CDATA, so characters in them cannot
		// break the surrounding tags.
		buf.append("<device><![CDATA[" + prod + " " + model + " " + version + "]]></device>\n");		
	
		buf.append("</diag>\n");
		return buf.toString();
	}
	
	private void showDiagnosis() {
		String diagnosisText = buildDiagnosticInfo();
		// The report is handed to showDeleteDialog with null listeners and then shown as dialog 4.
		this.showDeleteDialog("Diagnosis Info",
				"Copy paste and email to:" + MapStoreClient.getInstance().getSupportEmail(),
				diagnosisText,
				null,
				null);
		this.showDialog(4);
	}
		
	private void startRegistration() {
		new ActivationController(this, null).showActivationPrompt();
	}
	
	void deleteCache() {
		// Each request creates a new manager and starts the purge with requestPurge.
		this.cacheDeleter = new CacheManager(this);
		this.cacheDeleter.requestPurge();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		this.settingsPanel = new OptionsView(this);
		this.settingsPanel.setSaveCallback(this.diagnoseAction);
		this.settingsPanel.setCancelCallback(this.cacheAction);		
		this.setContentView(this.settingsPanel.getView());
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		menu.add(0, 0, 0,"Diagnose Contexts");
		menu.add(0, 1, 0, "Delete Cache");
		menu.add(0, 2, 0, "Register");
		return true;
	}
	
	@Override
	protected void onPause(){
		// Cancels the latest purge before pausing; the field keeps its value.
		if (this.cacheDeleter != null)
			this.cacheDeleter.cancelPurge();
		super.onPause();
	}
	
	protected boolean navigateUp(){
		return openHome(this);
	}


    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true, so the action cases need not set it; Home and Up take the result of
		// openHome, and unknown ids return false.
		boolean handled = true;
		switch (item.getItemId()) {
			case 0:
				showDiagnosis();								
				break;
			case 2:
				startRegistration();
				break;
			case 9999:
				handled = this.openHome(this);
				break;
			case 1:
				deleteCache();
				break;
			case android.R.id.home:
				handled = navigateUp();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}
}
