/*
 * Runs the map screen: the launch mode in the intent extras opens a named map, the track day list
 * or a route import, and the work itself is done through trackView. onCreateOptionsMenu adds every
 * option once; onPrepareOptionsMenu hides them all and re-shows a subset for the current view
 * type, and onOptionsItemSelected sends each id to a trackView action. The record and auto-follow
 * buttons in a custom action bar follow TrackManager and route assistance state unless a
 * per-button override (-1 none, 0 started, 1 stopped) is set by the toggles; prepareRouteMenu
 * clears those overrides after using them. Chart check results arrive in onResult, and download
 * and error callbacks post toasts on the main thread.
 */
package milator.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import milator.network.CompletionListener;
import milator.network.DownloadListener2;
import milator.overlay.MercPoint;
import milator.poi.WaypointManager;
import milator.storage.ProductVariant;
import milator.storage.StatusListener;
import milator.tracker.RouteAssistanceService;
import milator.tracker.Track;
import milator.tracker.TrackManager;
import milator.util.FileUtil;
import milator.util.IntList;
import milator.util.StringUtils;

public class HelloActivity extends TrackNavigatorActivity 
	           implements StatusListener, CompletionListener, DownloadListener2, ChartDialogResultCallback {
    /**
     * Map that onTrackStatus centers and redraws for a reported track.
     */
    MapView trackDisplay;
    Button recordButton = null;
    Button autoFollowButton = null;
    /**
     * Filled on the first getMenuIds call with every option id this screen controls.
     */
    private int menuIds[] = null;

    /**
     * Per-button overrides: -1 lets live state pick the button label, 0 forces the started look
     * and 1 the stopped look, until clearButtonStates resets them.
     */
    private int recordState = -1;
    private int autoFollowState = -1;
    private int routeAssistState = -1;
    private boolean initialized = false;
    ProgressDialog progressDialog = null;
    private Dialog dialog = null;
    
    /**
     * Flips auto-follow against TrackManager's current state and records the matching override so
     * the label changes at once; invalidating the menu makes onPrepareOptionsMenu run again and
     * relabel the button.
     */
    private void toggleAutoFollow()
    {
	if (TrackManager.isAutoFollowing() == false) {
	    trackView.startAutoFollow(false);
	    setButtonState(1 /* BUTTON_ID_AUTOFOLLOW */, 0 /* STATE_STARTED */);
	    supportInvalidateOptionsMenu();
	} else {
	    trackView.stopAutoFollow();
	    setButtonState(1 /* BUTTON_ID_AUTOFOLLOW */, 1 /* STATE_STOPPED */);
	    supportInvalidateOptionsMenu();
	}
    }
    
    @Override
    protected void setupViews()
    {
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	setupActionBarButtons();
    }
    
    /**
     * Without map view parameters nothing is checked. The One and Two variants differ only in the
     * index, and the values 0, 1 and 2 match the cases onResult switches on.
     */
    final void startMapTaskZero()
    {
	Integer index = new Integer(0);
	Resort mapParams = trackView.getMapViewParams();
	if (mapParams == null) {
	    return;
	}
	new ExpiredMapDialogs(this, mapParams, index, this).checkChart();
    }
    
    final void startMapTaskOne()
    {
	Integer index = new Integer(1);
	Resort mapParams = trackView.getMapViewParams();
	if (mapParams == null) {
	    return;
	}
	new ExpiredMapDialogs(this, mapParams, index, this).checkChart();
    }
    
    private void startMapTaskTwo()
    {
	Integer index = new Integer(2);
	Resort mapParams = trackView.getMapViewParams();
	if (mapParams == null) {
	    return;
	}
	new ExpiredMapDialogs(this, mapParams, index, this).checkChart();
    }

    /**
     * Same pattern as toggleAutoFollow, for recording, using override slot 0.
     */
    private void toggleRecording()
    {
	if (TrackManager.isRecording() == false) {
	    trackView.startTracking();
	    setButtonState(0 /* BUTTON_ID_RECORD */, 0 /* STATE_STARTED */);
	    supportInvalidateOptionsMenu();
	} else {
	    trackView.finishTracking();
	    setButtonState(0 /* BUTTON_ID_RECORD */, 1 /* STATE_STOPPED */);
	    supportInvalidateOptionsMenu();
	}
    }
    
    private void resetMapView() {
	trackView.clearMap();
    }

    /**
     * Ids missing from the menu are skipped, so a list may name items that were never added, such
     * as 33 outside debug mode.
     */
    private void setMenuIdsVisible(Menu menu, int[] menuIds, boolean visible) {
	for (int i = 0; i < menuIds.length; i++) {
	    MenuItem menuItem = menu.findItem(menuIds[i]);
	    if (menuItem != null) {
		menuItem.setVisible(visible);
	    }
	}
    }
    
    /**
     * Callers pass false to blank every controlled item before re-showing a subset.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible) {
	int[] menuIds = getMenuIds();
	setMenuIdsVisible(menu, menuIds, visible);
    }
    
    /**
     * Re-Analyze passes (false, true), Stats (false, false) and Summary (true, false); the third
     * argument is always false here.
     */
    private void setTrackingState(boolean isDisplayOptions, boolean isReAnalyze) {
	trackView.startTrackStats(isDisplayOptions, isReAnalyze, false);
    }

    /**
     * Button ids other than 0, 1 and 2 are ignored.
     */
    public void setButtonState(int buttonId, int state) {
	switch (buttonId) {
	case 0 /* BUTTON_ID_RECORD */:
	    recordState = state;
	    break;
	case 1 /* BUTTON_ID_AUTOFOLLOW */:
	    autoFollowState = state;
	    break;
	case 2 /* BUTTON_ID_ROUTE_ASSISTANCE */:
	    routeAssistState = state;
	    break;
	}
    }

    /**
     * An unknown id yields -1, the same as no override.
     */
    private int getButtonState(int buttonId) {
	int state = -1;
	switch (buttonId) {
	case 0 /* BUTTON_ID_RECORD */:
	    state = recordState;
	    break;
	case 1 /* BUTTON_ID_AUTOFOLLOW */:
	    state = autoFollowState;
	    break;
	case 2 /* BUTTON_ID_ROUTE_ASSISTANCE */:
	    state = routeAssistState;
	    break;
	}
	return state;
    }
    
    /**
     * After this, the update methods read live TrackManager and route assistance state again.
     */
    private void clearButtonStates() {
	recordState = -1;
	autoFollowState = -1;
	routeAssistState = -1;
    }
    
    /**
     * Key and name must both be non-empty, otherwise an error toast is shown and the activity
     * finishes. For sl = "sa,st" the base-map selection layer and the route overlay are both set
     * up before the map is shown; any other token is ignored.
     */
    private void handleMapExtras(Bundle extras) {
	String key = extras.getString("key");
	String name = extras.getString("name");
	if ((key == null) || key.equals("") ||
	        (name == null) || name.equals("")) {
	    finishWithError();
	    return;
	}

	trackView.setCurrentMapPair(key, name);
	
	// "sl" lists the selection layers to set up, comma separated
	String slCode = extras.getString("sl");
	if ((slCode != null) && !(slCode.equals(""))) {
	    String[] slToks = StringUtils.split(slCode, ",");
	    if (slToks != null) {
		for (String tok : slToks) {
		    if (tok != null) {
			if (tok.equals("sa")) {
			    trackView.setupSelectionLayerForBaseMap(key);
			} else if (tok.equals("st")) {
			    trackView.showRouteOverlay(key, false);
			}
		    }
		}
	    }
	}
	trackView.showMapInView(key, name);
    }
    
    
    private void prepareMapMenu(Menu optionMenu)
    {
	setMenuItemsVisible(optionMenu, false);
	// Debug mode also shows 33 (AddTracks), which onCreateOptionsMenu adds only in debug mode.
	if (FileUtil.debugMode == true) {
	    int m[] = new int[] 
		                  {
		               8, 
		               11,
		               14,
		               30,
		               3,
		               9,
		               27,
		               28,
		               9999,
		               33
		               };
	    setMenuIdsVisible(optionMenu, m, true);
	} else {
	    int m[] = new int[] 
		                      {
			               8, 
		                       11,
		                       14,
		                       30,
		                       3,
		                       9,
		                       27,
		                       28,
		                       9999
		                      };
	    setMenuIdsVisible(optionMenu, m, true);
	}
    }

    /**
     * Toggles the custom action bar view that holds the record, auto-follow and route buttons.
     */
    private void setActionBarEnabled(boolean enabled) {
	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayShowCustomEnabled(enabled);
    }
    
    /**
     * The map menu plus Rename (23) and the second Sort item (32).
     */
    private void prepareTrackMenu(Menu optionMenu)
    {
	prepareMapMenu(optionMenu);
	setMenuIdsVisible(optionMenu, new int[] {23,
		 32}, true);
    }
    
    void showMessage(String message) {
	if (message != null) {
	    Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
	    toast.show();
	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Each handled id does its work and falls through to return true; 9999 and the home button
	// return openHome's result, and unknown ids return false.
	switch (item.getItemId()) {
	case 0: {
		trackView.showDayList();
		break;
	}
	case 1: {
		resetMapView();
		break;
	}
	case 3: {
		setTrackingState(false, true);
		break;
	}
	case 4: {
		setTrackingState(false, false);
		break;
	}
	case 5: {
		setTrackingState(true, false);
		break;
	}
	case 6: {
		trackView.viewSelectedTracks();
		break;
	}
	case 7: {
		trackView.playSelectedTracks();
		break;
	}
	case 8: {
	    trackView.exportSelected(false, null, null, -1);
	    break;
	}
	case 9: {
	    trackView.exportSelected(true, null, null, -1);
	    break;
	}
	case 10: {
	    startMapTaskTwo();
	    break;
	}
	case 11: {
	    trackView.showOptions();
	    break;
	}
	case 12: {
		trackView.toggleListEditMode();
		break;
	}
	case 13: {
		trackView.toggleDayListEditMode();
		break;
	}
	case 14: {
		trackView.processSelectedTracks();
		break;
	}
	case 15: {
		String currentGroupName = WaypointManager.getInstance().getCurrentName();
		trackView.setMapKey(currentGroupName);
		break;
	}
	case 16: {
		trackView.showCreateWaypointMenu();
		break;
	}
	case 17: {
		trackView.toggleCenterOverlayAction();
		break;
	}
	case 18: {
		trackView.pauseMapView();
		break;
	}
	case 19: {
		// The map view is looked up by the name of the current map pair.
		trackView.getMapView((String) trackView.currentMapPair.name).showPoiSearchDialog();
		break;
	}
	case 20: {
		trackView.analyzeCurrentTrack();
		break;
	}
	case 21: {
	    trackView.startMapCenterPicker();
	    break;
	}
	case 23: {
	    trackView.renameSelectedTrack();
	    break;
	}
	case 25: {
	    trackView.endRouteAssistance();
	    break;
	}
	case 26: {
	    trackView.startRouteCreation();
	    break;
	}
	case 27: {
	    trackView.startRouteEditing();
	    break;
	}
	case 28: {
	    trackView.openMapViewDefault();
	    break;
	}
	case 29: {
	    trackView.showRoutesOrMessage();
	    break;
	}
	case 30: {
	    trackView.editSelectedTracks();
	    break;
	}
	case 31: {
	    trackView.refreshWaypoints();
	    break;
	}
	case 32: {
	    trackView.refreshTrackOverlay();
	    break;
	}
	case 33: {
		trackView.showImportDialog();
		break;
	}
	case 9999: {
	    return openHome(this);
	}
	case android.R.id.home:
	    return openHome(this);
	default:
	    return false;
	}
	return true;
    }
    
    /**
     * Built once and cached, so whether 33 is included depends on debugMode at the first call. The
     * IntList is copied into a plain array for setMenuIdsVisible.
     */
    private int[] getMenuIds() {
	if (menuIds == null) {
	    IntList ids = new IntList();
	    ids.append(0);
	    ids.append(1);
	    ids.append(3);
	    ids.append(4);
	    ids.append(5);
	    ids.append(6);
	    ids.append(7);
	    ids.append(8);
	    ids.append(9);
	    ids.append(10);
	    ids.append(11);
	    ids.append(12);
	    ids.append(13);
	    ids.append(14);
	    ids.append(16);
	    ids.append(15);
	    ids.append(17);
	    ids.append(18);
	    ids.append(19);
	    ids.append(20);
	    ids.append(21);
	    ids.append(23);
	    ids.append(25);
	    ids.append(26);
	    ids.append(27);
	    ids.append(28);
	    ids.append(29);
	    ids.append(30);
	    ids.append(31);
	    ids.append(32);
	    ids.append(9999);
	    if (FileUtil.debugMode) {
		ids.append(33);
	    }
	    int count = ids.count();
	    menuIds = new int[count];
	    for (int i = 0; i < count; i++) {
		menuIds[i] = ids.getAt(i);
	    }
	}
	return menuIds;
    }  
    /**
     * Only the home item (9999) and the first Sort item (31) stay visible.
     */
    private void prepareSortMenu(Menu optionMenu)
    {
	setMenuItemsVisible(optionMenu, false);
	int m[] = new int[] 
	                  {
		               9999,
		               31
	                  };
	setMenuIdsVisible(optionMenu, m, true);
    }

    /**
     * The route view is the only one that enables the action bar buttons. Once the buttons and
     * items are updated from the overrides, those overrides are cleared, so later refreshes follow
     * live state.
     */
    private void prepareRouteMenu(Menu optionMenu) {
	setActionBarEnabled(true);
	setMenuItemsVisible(optionMenu, false);
	int m[] = new int[] 
	                      {
		               29,
		               0,
		               1,
		               10,
		               18,
		               19,
		               16,
		               15,
		               26,
		               17
		              };
	
	setMenuIdsVisible(optionMenu, m, true);
	updateRecordButton(optionMenu);
	updateRouteAssistMenu(optionMenu);
	clearButtonStates();
    }
    
    /**
     * Shows Record when not recording with no start override, or whenever a stop override is set;
     * otherwise it shows Stop Record and also reveals Current Stats (20). Right after
     * toggleRecording starts, the state is 0, so the label reads Stop Record even if TrackManager
     * does not yet report recording.
     */
    private void updateRecordButton(Menu oMenu) {
	if (recordButton != null) {
	    boolean isRecording = TrackManager.isRecording();
	    int state = getButtonState(0 /* BUTTON_ID_RECORD */);
	    if ((isRecording == false) && (state != 0 /* STATE_STARTED */) ||
		    (state == 1 /* STATE_STOPPED */)){
		recordButton.setText("Record");
		// The variant checked by isPlaybookHd uses its own drawables.
		int resId = ProductVariant.isPlaybookHd() ? R.drawable.bb_startrec :
		    R.drawable.startrec;
		recordButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	    } else {
		recordButton.setText("Stop Record");
		int resId = ProductVariant.isPlaybookHd() ? R.drawable.bb_stoprec :
		    R.drawable.stoprec;
		recordButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		MenuItem menuItem = oMenu.findItem(20);
		if (menuItem != null) {
		    menuItem.setVisible(true);
		}
	    }
	}
    }

    /**
     * Uses the same override rule as updateRecordButton, keyed to route assistance. While
     * assistance is idle, Route Assistance (29) and the auto-follow button are shown and the label
     * follows auto-follow state. While it runs, only Stop Route Assist (25) is shown, and the
     * button and item 29 are hidden.
     */
    private void updateRouteAssistMenu(Menu oMenu)
    {
	boolean isRouteAssistRunning = RouteAssistanceService.isRunning();
	int state = getButtonState(2 /* BUTTON_ID_ROUTE_ASSISTANCE */);
	if ((isRouteAssistRunning == false) && (state != 0 /* STATE_STARTED */) ||
		(state == 1 /* STATE_STOPPED */)) {
	    MenuItem menuItem = oMenu.findItem(29);
	    if (menuItem != null) {
		menuItem.setVisible(true);
	    }

	    if (autoFollowButton != null) {
		autoFollowButton.setVisibility(View.VISIBLE);
		boolean isAutoFollow = TrackManager.isAutoFollowing();
		state = getButtonState(1 /* BUTTON_ID_AUTOFOLLOW */);
		if ((isAutoFollow == false) && (state != 0 /* STATE_STARTED */) ||
		        (state == 1 /* STATE_STOPPED */)){
		    autoFollowButton.setText("AutoFollow");
		    int resId = ProductVariant.isPlaybookHd() ? R.drawable.bb_startauto : 
			R.drawable.startauto;
		    autoFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		} else {
		    autoFollowButton.setText("Stop Follow");
		    int resId = ProductVariant.isPlaybookHd() ? R.drawable.bb_stopauto : 
			R.drawable.stopauto;
		    autoFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
		}
	    }
	} else {
	    MenuItem menuItem = oMenu.findItem(25);
	    if (menuItem != null) {
		menuItem.setVisible(true);
	    }
	    if (autoFollowButton != null) {
		autoFollowButton.setVisibility(View.GONE);
	    }
	    
	    MenuItem item = oMenu.findItem(29);
	    if (item != null) {
		item.setVisible(false);
	    }
	}
    }
    
    /**
     * The Edit item (12) is retitled Cancel-Edit while the list is in edit mode, so the same id
     * toggles both ways.
     */
    private void prepareRouteEditMenu(Menu optionMenu)
    {
	setMenuItemsVisible(optionMenu, false);
	int m[] = new int[] 
		                  {
		               12,
		               11,
		               9999,
		                  };
	
    setMenuIdsVisible(optionMenu, m, true);
    MenuItem item = optionMenu.findItem(12);
    if (item != null) {
	if (trackView.isListEditMode() == true) {
	    item.setTitle("Cancel-Edit");
	} else {
	    item.setTitle("Edit");
	}
    }
    }
    /**
     * Same as prepareRouteEditMenu, for the day list, with item 13.
     */
    private void prepareTrackEditMenu(Menu optionMenu)
    {
	setMenuItemsVisible(optionMenu, false);
	int m[] = new int[] 
		                  {
		               13,
		               11,
		               9999
		                  };
	
    setMenuIdsVisible(optionMenu, m, true);
    MenuItem item = optionMenu.findItem(13);
    if (item != null) {
	if (trackView.isDayListEditMode() == true) {
	    item.setTitle("Cancel-Edit");
	} else {
	    item.setTitle("Edit");
	}
    }
    }
    /**
     * Hides nothing itself; callers blank the menu first so that only 9999 remains.
     */
    private void prepareBasicMenu(Menu optionMenu)
    {
	int m[] = new int[] 
	                  {
	               9999
	                  };
	setMenuIdsVisible(optionMenu, m, true);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu optionMenu) {
	// Types 4, 6 and any unlisted type share the home-only menu. Every branch except type 3 turns
	// the action bar buttons off, and prepareRouteMenu turns them on.
	int viewType = trackView.getCurrentViewType();
	if (viewType == 1) {
	    prepareRouteEditMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	} else if (viewType == 0) {
	    prepareTrackEditMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	} else if (viewType == 5) {
	    prepareSortMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	}
	if (viewType == 4 ||
		viewType == 6) {
	    setMenuItemsVisible(optionMenu, false);
	    prepareBasicMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	} else if (viewType == 2) {
	    prepareMapMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	} else if (viewType == 8) {
	    prepareTrackMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	} else if (viewType == 3) {
	    prepareRouteMenu(optionMenu);
	    return true;
	} else {
	    setMenuItemsVisible(optionMenu, false);
	    prepareBasicMenu(optionMenu);
	    setActionBarEnabled(false);
	    return true;
	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Every item the screen may show is added here, and onPrepareOptionsMenu hides those not valid
	// for the current view. Ids 12 and 13 both start as Edit, and 31 and 32 both as Sort; the
	// prepare methods choose which one appears.
	menu.add(0, 1, 0, "Clear");
	menu.add(0, 29, 0, "Route Assistance");
	menu.add(0, 25, 0, "Stop Route Assist");

        menu.add(0, 20, 0, "Current Stats");
        menu.add(0, 21, 0, "Nearby Charts");
        menu.add(0, 26, 0, "New Route");
        menu.add(0, 10, 0, "My-Location");
        menu.add(0, 16, 0, "New WayPoint");
        menu.add(0, 15, 0, "View WayPoints");
        menu.add(0, 17, 0, "Dist/Bearing");
        menu.add(0, 0, 0, "Replay");
        menu.add(0, 18, 0, "View POIs");
        menu.add(0, 19, 0, "Search POIs");
        menu.add(0, 7, 0, "Play");
	menu.add(0, 6, 0, "View");
	menu.add(0, 4, 0, "Stats");
	menu.add(0, 5, 0, "Summary");
	menu.add(0, 8, 0, "Share");
	menu.add(0, 11, 0, "Options");
	menu.add(0, 14, 0, "Delete");
	menu.add(0, 30, 0, "Reverse");
	menu.add(0, 3, 0, "Re-Analyze");
	menu.add(0, 9, 0, "Re-Share");
	menu.add(0, 12, 0, "Edit");
        menu.add(0, 13, 0, "Edit");
        menu.add(0, 23, 0, "Rename");
        menu.add(0, 27, 0, "Edit Route");
        menu.add(0, 28, 0, "Follow Route");
        menu.add(0, 31, 0, "Sort");
        menu.add(0, 32, 0, "Sort");
        addHomeItem(menu);
        if (FileUtil.debugMode) {
            menu.add(0, 33, 0, "AddTracks");
        }

        return true;
    }
 
    /**
     * Inflates the custom bar, aligns it right and wires click and long-click listeners on its
     * three buttons. Only the record and auto-follow buttons are kept in fields, because the
     * update methods relabel them.
     */
    private void setupActionBarButtons() {
	//Action Bar Layout
	LayoutInflater inflater = getLayoutInflater();
	View customActionBarView = 
	    inflater.inflate(LayoutIds.action_view_map_bar, null);
	ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
		ActionBar.LayoutParams.WRAP_CONTENT);
	params.gravity = Gravity.RIGHT;
	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayShowCustomEnabled(true);
	actionBar.setCustomView(customActionBarView, params);
	Button autoFollow = (Button) 
	customActionBarView.findViewById(ViewIds.autoFollowButton);
	Button record = (Button) 
	customActionBarView.findViewById(ViewIds.recordButton);
	Button routeManager = (Button) 
	customActionBarView.findViewById(ViewIds.routeManagerButton);
	
	routeManager.setCompoundDrawablesWithIntrinsicBounds(0, 
		ProductVariant.isPlaybookHd() ? R.drawable.bb_route_manager : 
		    R.drawable.route_manager, 0, 0);
	autoFollow.setOnClickListener(new HomeButtonClickListener(this));
	autoFollow.setOnLongClickListener(new HomeTextLongClickListener(this));
	record.setOnClickListener(new HomeSecondButtonClickListener(this));
	record.setOnLongClickListener(new HomeSecondTextLongClickListener(this));
	routeManager.setOnClickListener(new RouteManagerClickListener(this));
	routeManager.setOnLongClickListener(new RouteManagerLongClickListener(this));
	// White text for the isPlaybookHd variant.
	if (ProductVariant.isPlaybookHd()) {
	    autoFollow.setTextColor(Color.WHITE);
	    record.setTextColor(Color.WHITE);
	    routeManager.setTextColor(Color.WHITE);
	}
	recordButton = record;
	autoFollowButton = autoFollow;
    }
    /**
     * The mode extra chooses the start: mm opens a named map, tm the track day list and im the
     * import manager; any other value ends the activity with an error toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	Intent i = getIntent();
	Bundle extras = i.getExtras();
	String className = extras.getString("mode");
	if (className.equals("mm")) {
	    handleMapExtras(extras);
	} else if (className.equals("tm")) {
	    openMapTracks();
	} else if (className.equals("im")) {
	    handleFileExtras(extras);
	} else {
	    finishWithError();
	}
    }

    /**
     * The import manager is shown even without a file; a non-empty "if" extra is then imported as
     * a route file.
     */
    public void handleFileExtras(Bundle extras)
    {
	trackView.showImportManager();
	String fileName = extras.getString("if");
	if ((fileName != null) && !(fileName.equals(""))) {
	    trackView.importRouteFile(fileName);
	}
    }

    /**
     * Restarts locating on the current map pair's view.
     */
    private void refreshMap() {
	trackView.getMapView((String) trackView.currentMapPair.name).startLocating();
    }
    
    private void finishWithError() {
	Toast.makeText(this, "Map name not specified for starting the activity.", Toast.LENGTH_LONG).show();
	finish();
    }
    public void openMapTracks()
    {
	trackView.showDayList();
    }
 
    @Override
    public void onResult(boolean completed, boolean success, Object result) {
	if (success == true && result != null) {
	    switch (((Integer)result).intValue()) {
	    case 0:
		toggleRecording();
		break;
	    case 1:
		toggleAutoFollow();
		break;
	    case 2:
		refreshMap();
		break;
	    }
	}
    }

    @Override
    public void onTrackStatus(Track track, boolean completed, String status) {
	if (completed) {
	    return;
	}
	if (track == null) {
	    return;
	}
	MercPoint centerPoint = track.getStart();
	int zoom = track.getZoom();
	if (centerPoint != null) {
	    trackDisplay.setCenter(centerPoint, zoom);
	}
	trackDisplay.setUniqueTrack(track);
	trackDisplay.refresh();
    }

    @Override
    public void onError(String message, int errorCode) {
	showMessageOnUi(message);
    }

    @Override
    public void onProgress(String message) {
	showMessageOnUi(message);
    }

    @Override
    public void onReady() {
    }

    /**
     * Reports success without reading status.
     */
    @Override
    public void onComplete(String status) {
	showMessageOnUi("Download Successful.");
    }

    @Override
    public void onComplete(String message, boolean status, String textResult) {
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Posting through runOnUiThread shows the message on the main thread, whichever thread calls
     * the listener.
     */
    private void showMessageOnUi(String message) {
	runOnUiThread(new ProgressMessageRunnable(this, message));
    }

    private static float kiloScale = 1024;
}
