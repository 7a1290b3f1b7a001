/*
 * A ViewAnimator that holds every screen of the track navigator: the map list, the day list, the
 * track and route list, the single map view, the stats and summary panels, the POI and waypoint
 * lists, and the import and options views. Each child is built lazily on first request, tagged
 * with its child index by addViewWithTag, and brought forward through showChildView, which also
 * records it in displayHistory for popDisplayHistory. Slow work such as batch deletes, waypoint
 * saves, track loading, analysis, assisted-follow preparation and route editing runs on new
 * Threads behind a progress dialog, and the results come back through the listener methods. Those
 * methods mostly hand the result to a Deferred*Runnable posted with runOnUiThread. Most map
 * actions read the shared currentMapPair (map key in name, display name in value) and the checked
 * rows of trackListView, and cancelPendingTasks and resumePendingTasks tear down and rebuild the
 * running controllers around an activity pause.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import milator.analysis.TrackCallback;
import milator.assist.AssistCallback;
import milator.assist.AssistRouteSource;
import milator.assist.AssistTask;
import milator.config.Prompts;
import milator.geo.Point;
import milator.globalarea.ZoomFilter;
import milator.overlay.MercPoint;
import milator.overlay.Navigator;
import milator.overlay.MapViewport;
import milator.poi.LoadListener;
import milator.poi.MapLoadTask;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.importer.RouteStore;
import milator.stats.TrackAnalyzer;
import milator.stats.TrackStats;
import milator.storage.AppSettings;
import milator.storage.BaseMapUtils;
import milator.storage.BatchRunner;
import milator.storage.MapStore;
import milator.storage.StatusListener;
import milator.storage.SyncItem;
import milator.storage.TrackExporter;
import milator.storage.TrackLoader;
import milator.storage.TrackOperation;
import milator.storage.TrackOperationListener;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.storage.TrackStore;
import milator.tide.StationReading;
import milator.tracker.GpsFixer;
import milator.tracker.RouteAssistanceService;
import milator.tracker.Track;
import milator.tracker.TrackListener;
import milator.tracker.TrackManager;
import milator.tracker.TrackPainter;
import milator.util.Exportable;
import milator.util.FileUtil;
import milator.util.FloatList;
import milator.util.FormPart;
import milator.util.HistoryStack;

/**
 * Implements the many listener interfaces so that worker tasks and dialogs can report back to this
 * one view; each task is given this as its listener when it is created.
 */
public class TrackNavigatorView extends ViewAnimator implements TrackCallback,
		LoadListener, AssistCallback,
		milator.storage.LoadListener, StatusListener, TrackOperationListener,
		TrackListener,
		RouteCallback, ChartDialogResultCallback, MapSelectionListener,
		TrackEditListener, NearbyResultListener {

	private FrameLayout mapListContainer = null;
	private ListView mapListView = null;
	private MapnameSelectionAdapter mapListAdapter = null;	
	private View mapListFooter = null;
	private BatchRunner deleteTask = null;
	/**
	 * Map key (String, in name) and display name (String, in value) of the map in use. It stays
	 * null until setCurrentMapPair runs or getCurrMapKey fills it from the first stored map.
	 * Methods such as startTracking, startAutoFollow and onAssistReady read currentMapPair.name
	 * directly, so they expect it to be set.
	 */
	FormPart currentMapPair = null;

	private FrameLayout dayListContainer = null;
	private ListView dayListView = null;
	private LabelListAdapter dayListAdapter = null;

	private View dayListFooter = null;
	private ListView trackListView = null;
	private LabelListAdapter trackListAdapter = null;	
	private SyncItem selectedDay = null;
	/**
	 * Which list trackListView holds: -1 before showDayTracks first runs, 0 for one day's tracks,
	 * 1 for all routes. getCurrentViewType, refreshTrackOverlay, processSelectedTracks and
	 * editSelectedTracks branch on it.
	 */
	private int listMode = -1;

	TrackLoader trackLoader = null;

	private TrackEditor trackOperation = null;
	private LayoutInflater inflater = null;
	private View trackHeader = null;

	private CheckBox selectAllBox = null;
	private View trackFooter = null;
	private MapContainerView mapView = null;

	/**
	 * Sentinel value until getMapView adds the map view; showChildView compares against it only
	 * when it is zero or more, so a negative value means no map view exists yet.
	 */
	private int mapViewChildIndex = -5;
	private TrackServiceController trackingController = null;
	/**
	 * Set from forOverlay when startTrackStats starts an analysis and reset to false in
	 * onAnalysisDone.
	 */
	private boolean statsEnabled = false;

	TrackAnalyzer trackAnalyzer = null;
	SummaryPanel trackStatsView = null;
	View statsView = null;

	TrackExportController exportTask = null;
	/**
	 * The last export request that canExportByEmail accepted, stored as four elements in a fixed
	 * order: noExit Boolean, selected tracks Vector, Waypoint, activityMode Integer.
	 * resumeExportIfPending unpacks it by those positions.
	 */
	private Vector pendingExport = null;
	TrackDialogListener exportCallback = new TrackDialogListener(this);
	OptionsView optionsHelper = null;
	View optionsRootView = null;

	OptionsCallback optionsCallbackA = new SettingsResultListener(this);
	OptionsCallback optionsCallbackB = new SettingsResultCloseListener(this);

	/**
	 * A route that should be passed on once assisted follow is ready. It is set only by
	 * startAssistedFromSelection with shouldTrackAsWell true, handed to startAssistedFollowWith in
	 * onAssistReady, and cleared there and in openMapView.
	 */
	private TrackRecord pendingTrack = null;	

	private float savedFloat = 0.0F;

	private AssistTask assistTask = null;
	private FrameLayout poiListContainer = null;
	private ListView poiListView = null;

	PoiListAdapter poiListAdapter = null;
	AdapterView.OnItemLongClickListener trackLongClickListener = new ItemLongClickListener(this);
	/**
	 * The dialog position of each label is the actionIndex that runTrackAction receives, so this
	 * order must match its switch: 0 open, 1 edit, 2 delete, 3 export, 4 go to, 5 do nothing.
	 */
	String[] trackActionLabels = new String[] { "View", "Edit",
			"Delete", "Share", "Goto WayPoint", "Cancel" };

	/**
	 * The POI list position last long-pressed; onPoiLongClick stores it before the action dialog
	 * opens so the chosen action can be applied to that row.
	 */
	int selectedTrackIndex = -1;

	AdapterView.OnItemClickListener actionClickListener = new DialogItemClickListener(this);

	CoordinateListener waypointSaveCallback =  new PointSelectionListener(this);

	ChoiceListener waypointNameCallback = new ChoiceListener(this);

	CoordinateListener manualWaypointCallback = new DefaultValueListener(this);

	CoordinateListener waypointLocateSaveCallback =  new FallbackValueListener(this);

	private MapLoadTask waypointTask = null;

	CoordinateListener locateCallback =  new RefreshListener(this);

	private GpsFixer locationTask = null;

	private CoordinateLabel wayPointHolder = null;

	private ExpandableListView waypointListView = null;

	private ExpandableTrackAdapter waypointListAdapter = null;

	private MarkerOverlay mapOverlay = null;

	private AreaSearchPanel selectionLayer = null;

	NearbyMapsView trackSummaryViewHolder = null;

	View trackSummaryContainer = null;

	private NearbySearch mapCenterTask = null;

	ChartDownloader chartDownloader = null;

	private WaypointListDialog  trackImportController = null;

	private View trackImportView = null;

	private View importManagerView = null;

	ImportController routeImportManager = null;

	private RouteAssistanceConnector routeAssistController = null;

	private TrackOperation editTask = null;

	private RouteOverlay routeOverlay = null;

	private TrackOverlay autoRotateHelper = null;

	DialogInterface.OnClickListener confirmListener =  new OkDialogListener(this);
	DialogInterface.OnClickListener cancelListener =  new RatingStatsDialogListener(this);

	/**
	 * Comparator that refreshTrackOverlay uses to re-sort the route list.
	 */
	private Comparator trackComparator = new NameComparator3(this);

	private BearingHandleView centerMarkerOverlay = null;
	/**
	 * Stack of shown child indexes; showChildView pushes (or unwinds to) each index and
	 * popDisplayHistory steps back through it.
	 */
	private HistoryStack displayHistory = new HistoryStack();

	private LayoutInflater footerInflater = null;	 
	/**
	 * The hosting activity, taken from the constructor's context. It shows and dismisses all
	 * dialogs, and other methods also cast getContext() to TrackNavigatorActivity or
	 * HelloActivity, so the context has to be all of those types.
	 */
	ActivityWithBuiltInDialogs hostActivity = null;

	public TrackNavigatorView(Context context) {
		super(context);

		// This inflater is used only for the two edit footers; the other layouts go through the
		// lazily created inflater from getInflater.
		footerInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast fails with ClassCastException at construction if the context is not an
		// ActivityWithBuiltInDialogs.
		hostActivity = ((ActivityWithBuiltInDialogs) context);
	}

	/**
	 * Gathers the keys of all checked maps and deletes their tracks on a background BatchRunner.
	 * Completion is reported to this view, and onMapTracksDeleted then clears deleteTask, closes
	 * the progress dialog and reports the outcome.
	 */
	final void deleteSelectedMapTracks() {

		// Cleared first so a result from an earlier delete is ignored by onMapTracksDeleted, which
		// acts only while deleteTask is non-null.
		deleteTask = null;

		Vector mapList = new Vector();
		int mapCount = mapListAdapter.getCount();
		FormPart item = null;

		// The map list has no header views, so list position i is adapter index i; the delete
		// footer comes after all items and is never reached by this loop.
		for (int i = 0; i < mapCount; ++i) {
			boolean checked = mapListView.isItemChecked(i);

			if (checked) {
				item = (FormPart) mapListAdapter.getItem(i);
				String mapKey = (String) (item.name);
				mapList.addElement(mapKey);
			}

		}

		// With nothing checked no task starts: the user is only asked to select maps and the
		// method returns.
		if (mapList.size() == 0) {
			hostActivity.showMessageDialog("Select maps", 
					"Please select maps whose tracks you want to delete.",
					null);

			hostActivity.showDialog(1);
			return;
		}

		hostActivity.showProgress("Deleting tracks for selected maps.", 
				"Please wait while we delete all tracks for  the selected maps...");
		hostActivity.showDialog(3);
		// Type code 1 marks a delete by map key, which matches the key strings passed to
		// initDeleteStrings; the day version uses type 2 with SyncItem objects.
		deleteTask = new BatchRunner(this, 1);
		deleteTask.initDeleteStrings(mapList);			
		// The progress dialog is shown before the thread starts so it is already up when the
		// worker finishes.
		new Thread(deleteTask).start();
		
	}

	final void toggleMapEditMode() {
		toggleListEditMode();
	}

	/**
	 * Same flow as deleteSelectedMapTracks, but it collects the SyncItem behind each checked day
	 * row and runs the BatchRunner with type 2, reported through onDayTracksDeleted.
	 */
	final void deleteSelectedDayTracks() {

		deleteTask = null;

		Vector dayItemList = new Vector();
		int dayCount = dayListAdapter.getCount();
		LineItem item = null;

		for (int i = 0; i < dayCount; ++i) {
			boolean checked = dayListView.isItemChecked(i);

			if (checked) {
				item = (LineItem) (dayListAdapter.getItem(i));
				SyncItem dayItem = item.getItem();

				dayItemList.addElement(dayItem);

			}

		}

		if (dayItemList.size() == 0) {
			hostActivity.showMessageDialog("Select days", 
					"Please select days whose tracks you want to delete.",
					null);
			hostActivity.showDialog(1);
			return;
		}

		hostActivity.showProgress("Deleting tracks for selected days.", 
				"Please wait while we delete all tracks for  the selected days...");
		hostActivity.showDialog(3);
		deleteTask = new BatchRunner(this, 2);
		deleteTask.initItems(dayItemList);
		new Thread(deleteTask).start();

	}

	final void onDayEditToggle() {

		toggleDayListEditMode();
	}

	// Repeats the last export request, if one was stored.
	final void resumeExportIfPending() {
		// The casts follow the element order that exportSelected writes; any other layout of
		// pendingExport fails with ClassCastException. exportSelected resets pendingExport before
		// storing it again, so a repeat only stays stored if it can still be exported by email.
		if (pendingExport != null) {
			this.exportSelected(
					((Boolean) pendingExport.elementAt(0)).booleanValue(),
					(Vector) pendingExport.elementAt(1),
					(Waypoint) pendingExport.elementAt(2),
					((Integer) pendingExport.elementAt(3)).intValue());
		}
	}

	/**
	 * Returns true only when a usable map key exists and route assistance is not already running;
	 * otherwise it shows a message dialog and returns false. getCurrMapKey may also set
	 * currentMapPair as a side effect.
	 */
	private boolean checkCurrentMapAvailable() {
		String mapKey = getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " to start route assistance.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);
			return false;
		}
		
		if (RouteAssistanceService.isRunning()) {
			hostActivity.showMessageDialog("Already on.", 
					"Route assistance is already running. Please switch route assistance off and retry.",
					null);

			hostActivity.showDialog(1);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Attaches the route overlay to the current map when the route overlay setting is on; with no
	 * current map or the setting off nothing changes.
	 */
	private void restoreRouteAssistance() {
		boolean routesEnabled = AppSettings.getInstance()
				.isRouteOverlayEnabled();

		if (currentMapPair != null && routesEnabled) {
			loadMapRoutes((String) currentMapPair.name, routesEnabled);
		}
	}
	
	/**
	 * Starts a background MapLoadTask for a waypoint operation selected by code: 2 saves a new
	 * waypoint at lat/lon/alt, 4 renames the entry at pos in myPoiList, 5 deletes it. The result
	 * comes back through onLoaded, which clears waypointTask and posts the work that shows the
	 * outcome to the UI thread.
	 */
	final void handleWaypointSave(float lat, float lon,
			float alt, String poiName, int operation, WaypointCollection myPoiList, int pos) {
		String polishedPoiName = null;

		// Only the first line of the entered name is used.
		if (poiName != null) {
			int lineFeedIndex = poiName.indexOf('\n');
			if (lineFeedIndex != -1) {
				polishedPoiName = poiName.substring(0, lineFeedIndex);
			} else {
				polishedPoiName = poiName;
			}
		}

		// Checking after the first-line cut means a name that starts with a line feed is rejected:
		// "\nHut" becomes "" and gets the Invalid POI Name dialog.
		if (polishedPoiName == null || polishedPoiName.equals("")) {
			hostActivity.showMessageDialog("Invalid POI Name", 
					"Please enter a valid name.", null);
			hostActivity.showDialog(1);
			return;
		}

		String summaryLabel = null;
		String dialogMessage = null;

		// Code 4 keys the task by the collection's current name and sets the new name at index
		// pos, so myPoiList must be non-null for this code.
		if (operation == 4) {
			waypointTask = new MapLoadTask(this, 4);
			String mapKey = myPoiList.getCurrentName();
			
			waypointTask.setCollectionName(mapKey);
			waypointTask.setCollection(myPoiList);
			waypointTask.setIndex(pos, polishedPoiName);
			
			summaryLabel = "Saving Waypoint";
			dialogMessage = "Please wait while waypoint is saved";
		} else if (operation == 5) {
			
			dialogMessage = "Please wait while the way point is deleted.";
			summaryLabel = "Deleting " + polishedPoiName + " ...";
			waypointTask = new MapLoadTask(this, 5);
			String mapKey = myPoiList.getCurrentName();
			waypointTask.setCollectionName(mapKey);
			waypointTask.setCollection(myPoiList);
			// A delete passes an empty name, since only the index pos picks the entry.
			waypointTask.setIndex(pos, "");
		} else {
			// Only code 2 builds a task here; the stored altitude is alt and the extra argument is
			// 0.
			if (operation == 2) {
				waypointTask = new MapLoadTask(this, 2);
				waypointTask.setWaypoint(lat, lon, alt, 0, polishedPoiName);
			}

			summaryLabel = "Saving Waypoint";
			dialogMessage = "Please wait while waypoint is saved";
		}

		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		activity.showTaskProgress(summaryLabel, dialogMessage, 
				waypointTask);
		activity.showDialog(0);
		// The task progress dialog gets the same task object that runs on the new thread.
		new Thread(waypointTask).start();

	}

	/**
	 * actionIndex is the position chosen from trackActionLabels and position the long-pressed POI
	 * row; index 5 (Cancel) and any unknown index do nothing.
	 */
	void runTrackAction(int position, int actionIndex) {

		switch (actionIndex) {

		case 4:
			goToWaypointAt(position);			
			break;
		case 1:
			editWaypointAt(position);
			break;
		case 0:
			openWaypointAt(position);
			break;
		case 2:
			deleteWaypointAt(position);
			break;
		case 3:
			exportWaypointAt(position);
			break;

		case 5:
			break;
		}
	}

	/**
	 * Opens the POI editor with an empty name and the entry's coordinates; the entered values
	 * reach waypointSaveCallback.
	 */
	public void editWaypointAt(int position) {
		if (poiListAdapter != null) {
			Waypoint entry = (Waypoint) poiListAdapter
					.getItem(position);

			float lat = entry.getLatitude();
			float lon = entry.getLongitude();
			float alt = entry.getAltitude();
			hostActivity.showPoiEditor("Please edit WayPoint name and click Save.", "",
					lat, lon, alt,
					"Save", "Cancel", waypointSaveCallback);
			hostActivity.showDialog(6);
		}

	}

	private void openWaypointAt(int position) {

		if (poiListAdapter != null) {
			goToWaypoint((Waypoint) poiListAdapter.getItem(position), position);
		}
	}

	/**
	 * Passes NaN coordinates because a delete (code 5) takes the entry only from its index in the
	 * adapter's POI list.
	 */
	private void deleteWaypointAt(int position) {
		if (poiListAdapter != null) {
			Waypoint entry = (Waypoint) poiListAdapter
					.getItem(position);
			handleWaypointSave(Float.NaN, Float.NaN, Float.NaN, 
					entry.getName(), 5, poiListAdapter
							.getPoiList(), position);

		}
	}

	private void goToWaypointAt(int position) {
		if (poiListAdapter != null) {
			Waypoint entry = (Waypoint) poiListAdapter
					.getItem(position);

			if (entry != null) {
				startWaypointAssist(entry);
			}
		}
	}

	private void exportWaypointAt(int position) {
		if (poiListAdapter != null) {
			// Passes null tracks so exportSelected uses the waypoint; noExit is false and
			// activityMode is -1.
			this.exportSelected(false, null, (Waypoint) poiListAdapter.getItem(position), -1);
		}
	}

	// Tags each added child with its index in the animator.
	private void addViewWithTag(View view, ViewGroup.LayoutParams params) {
		// The index is read before addView, and addView appends at the end, so the tag equals the
		// new child's index. With three children, the new view gets tag 3. The show methods read
		// this tag back to call showChildView.
		int index = this.getChildCount();
		this.addView(view, params);
		view.setTag(new Integer(index));
	}

	/**
	 * GotoWaypointController receives this view and the activity; onResult calls this for a row of
	 * type 1.
	 */
	private void showWaypointMap(Waypoint waypoint) {
		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		GotoWaypointController controller = new GotoWaypointController(
				activity, waypoint, this);
		controller.start3();
	}

	/**
	 * Centres the map on the waypoint and then lets the activity handle a back press to leave the
	 * list; the centring is skipped if the inner map view is null, but the back press still
	 * happens.
	 */
	private void goToWaypoint(Waypoint waypoint, int pos) {
		if (mapView.mapView != null) {
			mapView.mapView.centerOnPoi(waypoint, pos);
		}
		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		activity.handleBackPressed();
	}

	/**
	 * Returning true consumes the long press so the row's normal click listener does not also
	 * fire.
	 */
	boolean onPoiLongClick(AdapterView parent, View view, int position, long id) {
		selectedTrackIndex = position;
		hostActivity.showListDialog(trackActionLabels, "Select Action", actionClickListener);
		hostActivity.showDialog(7);
		return true;
	}

	boolean onWaypointChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		ExpandableTrackAdapter adapter = (ExpandableTrackAdapter) parent
				.getExpandableListAdapter();
		// getFlatPosition fills this array; elements 1 and 2 set the POI draw range. A return of
		// -1 means no waypoint and gives false so the list can use its default handling.
		int[] indices = { -1, -1, -1, -1 };
		int waypointIndex = adapter.getFlatPosition(groupPosition, childPosition, indices);
		if (waypointIndex != -1) {
			int first = indices[1];
			int second = indices[2];
			mapView.mapView.getPoiDrawInfo().setRange(first, second);
			goToWaypoint((Waypoint) adapter.getChild(groupPosition, childPosition), waypointIndex);
			return true;
		}
		return false;
	}

	/**
	 * Opens the editor with empty name and coordinate fields; the last argument is false here and
	 * true in promptLocate.
	 */
	private void promptWaypointName() {
		hostActivity.showPoiEditorWithCoords("Please enter way point name, lat-long coordinates and click on Save.",
				"", "", "", "", "Save", "Cancel", manualWaypointCallback, false);
		hostActivity.showDialog(6);
	}

	private void selectPointOnMap() {
		mapView.showHelp();
	}

	private void notifyTrackListChanged() {
		if (poiListAdapter != null) {
			poiListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The three coordinate fields are prefilled with "Auto" and the button reads Locate;
	 * locateCallback receives the result.
	 */
	private void promptLocate() {
		hostActivity.showPoiEditorWithCoords("Please click Locate.", "", "Auto", "Auto", "Auto",
				"Locate", "Cancel", locateCallback, true);
		hostActivity.showDialog(6);
	}

	/**
	 * The location fix runs through GpsFixer, and onLocationResult later clears locationTask and
	 * dismisses dialog 0.
	 */
	final void startLocating() {
		hostActivity.showTaskProgress("Locating yourself.",
				"Please wait while your location is determined", waypointTask);
		hostActivity.showDialog(0);
		locationTask = new GpsFixer(this, getContext());
		locationTask.runFix();
	}

	/**
	 * Finds the single checked route and starts assisted follow on it. Adapter index j sits at
	 * list position j + headerCount because trackListView has the select-all header; with one
	 * header, adapter row 0 is list position 1. The loop stops at the second checked row, and with
	 * no checked row the method does nothing.
	 */
	private void startAssistedFromSelection(boolean shouldTrackAsWell) {
		int itemCount = trackListAdapter.getCount();

		TrackRecord selectedTrack = null;

		boolean multipleSelected = false;

		int headerCount = trackListView.getHeaderViewsCount();
		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					if (selectedTrack != null) {
						multipleSelected = true;
						break;
					}

					selectedTrack = entry.getAp();
				}
			}

		}

		if (multipleSelected) {

			hostActivity.showMessageDialog(
							"Multiple items selected",
							"Please select specific route for assisted follow.",
							null);
			hostActivity.showDialog(1);
		}

		else if (selectedTrack != null) {
			if (shouldTrackAsWell) {
				pendingTrack = selectedTrack;
			}
			startAssistedFollow(selectedTrack);
		}

	}

	/**
	 * The controller and its frame are built and added once; later calls only reload the waypoints
	 * with freshData.
	 */
	private View getTrackImportView(boolean freshData) {
		if (trackImportController == null) {
			trackImportController = new WaypointListDialog(
					hostActivity, this);
			trackImportController.loadWaypoints(freshData);

			trackImportView = trackImportController.getFrame();

			addViewWithTag(trackImportView, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		} else {
			trackImportController.loadWaypoints(freshData);
		}

		return trackImportView;
	}

	/**
	 * Runs on the UI thread after a waypoint task. It builds the title and message from the
	 * operation code and error flag, then shows them in a message dialog.
	 */
	void onWaypointSaved(int operationType,
			String resultMessage, WaypointCollection myPoiList, boolean isError,
			String errorMessage) {

		// dismissDialog throws if dialog 0 was never shown, so the exception is ignored; the same
		// pattern guards every dismiss in this class.
		try {
			hostActivity.dismissDialog(0);
		} catch (Exception e) {
		}

		String summaryLabel = null;
		String dialogMessage = null;
		boolean exportAfterSave = false;

		if (!isError) {
			switch (operationType) {
			case 5:
				summaryLabel = "Waypoint deleted.";
				dialogMessage = "The waypoint has been deleted successfully.";
				break;

			case 2:
				// A newly saved waypoint (code 2) asks the message callback to offer an export, so
				// the fall through into the shared saved text is wanted.
				exportAfterSave = true;
				// Intentional fall through.
			default:

				summaryLabel = "Waypoint saved successfully.";
				dialogMessage = "The waypoint has been saved successfully.";
			}
		} else {
			switch (operationType) {
			case 5:
				summaryLabel = "Error deleting Waypoint";
				dialogMessage = "Error deleting Waypoint: " + errorMessage;
				break;
			default:
				summaryLabel = "Error saving Waypoint";
				dialogMessage = "Error saving Waypoint: " + errorMessage;
			}

		}
		// Only on success is the editor dialog (6) closed and the POI list refreshed; on error the
		// editor stays open so the user can retry.
		if (!isError) {
			try {
				hostActivity.dismissDialog(6);
			} catch (Exception e) {
			}
			DefaultWaypointExportListener callback = new DefaultWaypointExportListener(this, 
					exportAfterSave);
			hostActivity.showMessageDialog(summaryLabel,
					dialogMessage, callback);
			hostActivity.showDialog(1);
			notifyTrackListChanged();
		} else {
			hostActivity.showMessageDialog(summaryLabel, dialogMessage, null);
			hostActivity.showDialog(1);

		}

	}

	/**
	 * Handles the map-delete result once: the deleteTask check makes a late or repeated result do
	 * nothing. On success the worker's message is replaced with a fixed text, and afterwards the
	 * map list leaves delete mode.
	 */
	void onMapTracksDeleted(int typecode, boolean isSuccess, String resultMessage) {
		if (deleteTask != null) {
			deleteTask = null;
			try {
				hostActivity.dismissDialog(3);
			} catch (Exception e) {
			}
			String summaryLabel;
			if (isSuccess) {
				summaryLabel = "Deletion successful";
				resultMessage = "Tracks for selected maps deleted successfully.";
			} else {
				summaryLabel = "Deletion failed";
			}
			hostActivity.showMessageDialog(summaryLabel, resultMessage, null);
			hostActivity.showDialog(1);
			toggleMapEditMode();
		}
	}

	/**
	 * Same as onMapTracksDeleted for days; afterwards onDayEditToggle switches the day list's edit
	 * mode.
	 */
	final void onDayTracksDeleted(int typecode, boolean isSuccess, String resultMessage) {
		if (deleteTask != null) {
			deleteTask = null;
			try {
				hostActivity.dismissDialog(3);
			} catch (Exception e) {
			}
			String summaryLabel;
			if (isSuccess) {
				summaryLabel = "Deletion successful";
				resultMessage = "Tracks for selected days deleted successfully.";
			} else {
				summaryLabel = "Deletion failed";
			}
			hostActivity.showMessageDialog(summaryLabel, resultMessage, null);
			hostActivity.showDialog(1);
			onDayEditToggle();
		}
	}

	/**
	 * Runs on the UI thread after startRouteEditing's load. It closes progress dialog 3, then
	 * either shows the error or hands the route and its points to the map view, centres on the
	 * route's last point and shows the map. A null message yields an empty dialog text.
	 */
	void onRouteEditLoaded(int operationCode, boolean isError,
			String resultMessage, TrackRecord editedTrack, TrackPainter pointList) {
		try {
			hostActivity.dismissDialog(3);
		} catch (Exception e) {
		}
		if (isError) {
			String message = resultMessage != null ? "" + resultMessage : "";
			hostActivity.showMessageDialog("Error", message, null);
			hostActivity.showDialog(1);
		} else if (pointList != null && editedTrack != null) {
			MapContainerView currMapView = getMapView((String) currentMapPair.name);
			currMapView.forwardRouteEvent(editedTrack, pointList);
			Integer viewPos = (Integer) currMapView.getTag();
			FloatList latitudes = pointList.getYs();
			FloatList longitudes = pointList.getXs();
			// Center on the last point of the route.
			if (latitudes.getSize() > 0) {
				// latitudes and longitudes are parallel lists, so one index serves both. Point
				// takes latitude first: lat 46.5, lon 7.9 gives Point(46.5, 7.9).
				int lastIndex = latitudes.getSize() - 1;
				float lat = latitudes.get(lastIndex);
				float lon = longitudes.get(lastIndex);
				Point lastPoint = new Point(lat, lon);
				currMapView.mapView.onPosition(lastPoint);
			}
			if (viewPos != null) {
				this.showChildView(viewPos.intValue());
			}
		}
	}

	/**
	 * Calling getMapView first makes sure the map view exists and shows the current map, so
	 * getMapViewParams can return its parameters. The FormPart tag 1 with the waypoint is the
	 * shape onResult handles for waypoints. With no parameters nothing further happens.
	 */
	private void startWaypointAssist(Waypoint waypoint) {
		if (checkCurrentMapAvailable()) {
			getMapView(getCurrMapKey());
			Integer view = new Integer(1);
			FormPart myExtraInfo = new FormPart(view, waypoint);
			Resort mapViewParams = getMapViewParams();
			if (mapViewParams != null) {
				new ExpiredMapDialogs(hostActivity, mapViewParams, myExtraInfo, this).checkChart();
			}
		}
	}

	/**
	 * A track whose isVisible() is true is refused with a dialog. Otherwise an AssistTask prepares
	 * the route on a new thread, and onAssistResult later clears assistTask and posts
	 * onAssistReady to the UI thread.
	 */
	private void startAssistedFollow(TrackRecord track) {
		if (track.isVisible()) {
			hostActivity.showMessageDialog("In Progress Track Selected",
					"You've selected a track that is currently being recorded. You cannot follow this track.",
					null);
			hostActivity.showDialog(1);
		} else {
			Context context = getContext();
			assistTask = new AssistTask(track, this);
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showTaskProgress("Loading", "Preparing for assisted follow .....", assistTask);
			activity.showDialog(0);
			new Thread(assistTask).start();
		}
	}

	/**
	 * Runs on the UI thread when assisted follow is ready. On success it centres the map on the
	 * route start at the zoom from getCount(), shows the map view and starts assisted follow;
	 * pendingTrack is cleared whatever the outcome.
	 */
	void onAssistReady(boolean isError, String resultMessage,
			AssistRouteSource assistSrc) {
		TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
		try {
			activity.dismissDialog(0);
		} catch (Exception e) {
		}
		if (isError) {
			activity.showMessageDialog("Error", resultMessage, null);
			activity.showDialog(1);
		} else {
			// stopAutoFollow turns auto-rotation off and clears the map centre and the
			// keep-screen-on flag. It therefore has to run before startAssistedFollowWith switches
			// rotation and the flag back on.
			if (TrackManager.isAutoFollowing()) {
				stopAutoFollow();
			}
			MapContainerView currMapView = getMapView((String) currentMapPair.name);
			MercPoint center = assistSrc.getStartPoint();
			int zoom = assistSrc.getCount();
			if (center != null) {
				currMapView.mapView.setCenter(center, zoom);
			}
			Integer viewPos = (Integer) currMapView.getTag();
			if (viewPos != null) {
				this.showChildView(viewPos.intValue());
				// Assisted follow starts only if the map view carries its index tag, which
				// addViewWithTag always sets.
				startAssistedFollowWith(assistSrc, pendingTrack, false);
			}
		}
		pendingTrack = null;
	}

	/**
	 * Closes the loading dialog, then shows the error or switches to the map view where
	 * onTrackStatus already placed the track.
	 */
	void showTrackLoadResult(boolean isError, String resultMessage) {
		TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
		try {
			activity.dismissDialog(0);
		} catch (Exception e) {
		}
		if (isError) {
			activity.showMessageDialog("Error", resultMessage, null);
			activity.showDialog(1);
		} else {
			Integer viewPos = (Integer) getMapView((String) currentMapPair.name).getTag();
			if (viewPos != null) {
				this.showChildView(viewPos.intValue());
			}
		}
	}

	/**
	 * Shows the name and detail of a route marker tapped on the map.
	 */
	void showTrackMessage(String name, String detail) {
		hostActivity.showMessageDialog(name, detail, null);
		hostActivity.showDialog(1);
	}

	private boolean isMapInstalled(String mapKey) {
		return MapStore.getInstance().hasMap(mapKey);
	}

	// Returns the key of the current map, or null when that map is not available.
	private String getCurrMapKey() {
		String mapKey = "anyquad";
		if (currentMapPair == null) {
			FormPart anyMapPair = getAnyMapPairToShow();
			if (anyMapPair != null) {
				currentMapPair = anyMapPair;
				mapKey = (String) currentMapPair.name;
			}
		} else {
			mapKey = (String) currentMapPair.name;
		}

		if (!BaseMapUtils.isBaseMapName(mapKey) && !isMapInstalled(mapKey)) {
			return null;
		}
		return mapKey;
	}

	/**
	 * Built and added as a child only on the first call; later calls return the same view.
	 */
	private View getImportManagerView() {
		if (importManagerView == null) {
			ImportManagerView importHolder = new ImportManagerView(this);
			importManagerView = importHolder.getView();

			addViewWithTag(importManagerView, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		}

		return importManagerView;

	}

	private LayoutInflater getInflater() {
		if (inflater == null) {
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		return inflater;

	}

	private TrackServiceController getTrackingController() {
		if (trackingController == null) {
			trackingController = new TrackServiceController(getContext());
		}

		return trackingController;
	}

	/**
	 * Closes the choice dialog (5), then 0 starts locating, 1 lets the user pick a point on the
	 * map and 2 opens manual entry; other values do nothing.
	 */
	final void onDialogChoice(int which) {
		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());

		try {
			activity.dismissDialog(5);
		} catch (Exception e) {
		}

		if (which == 0) {
			promptLocate();
		} else if (which == 1) {
			selectPointOnMap();
		} else if (which == 2) {
			promptWaypointName();
		}
	}

	public void pauseMapView() {
		if (mapView.mapView != null) {
			mapView.mapView.searchPois(); 
		}
	}

	public void releaseMapView() {
		if (mapView != null) {
			mapView.mapView.stop();
		}
	}

	/**
	 * Because && short-circuits, mapView.handleBackPressed() is only called when the map view is
	 * the shown child, and its result is returned.
	 */
	public boolean isTrackingStatsShown() {
		return (this.getCurrentViewType() == 3 && this.mapView
				.handleBackPressed());
	}

	public void showCreateWaypointMenu() {

		ActivityWithBuiltInDialogs context =  hostActivity;

		// The chosen option reaches waypointNameCallback.
		context.showChoiceDialog(ActivityWithBuiltInDialogs.locationChoices, 
				"Select how you want to create Way Point", 
				waypointNameCallback, null, 0);
		context.showDialog(5);

	}

	public void toggleCenterOverlayAction() {
		this.toggleCenterOverlay();
	}

	public void analyzeCurrentTrack() {

		this.startTrackStats(false, false, true);
	}

	/**
	 * Searches around the current map centre using its x and y values; this view is the result
	 * listener, and onResults shows the found maps.
	 */
	public void startMapCenterPicker() {

		final String mapKey = (String) currentMapPair.name;
		MapContainerView mapView = getMapView(mapKey);
		Point mapCenter = mapView.mapView.getMapCenter();
		double centerX = mapCenter.getX();
		double centerY = mapCenter.getY();
		ActivityWithBuiltInDialogs activity =  (ActivityWithBuiltInDialogs) (this.getContext());
		mapCenterTask = new NearbySearch(
				centerX, centerY, 
				activity, mapKey, this);

		mapCenterTask.search();

	}

	public void showTrackListView() {
		ListView container = this.showDayTracks(1, null);
		Integer view = (Integer) container.getTag();
		if (view != null) {
			this.showChildView(view.intValue());

		}

	}

	/**
	 * Any exception from the route store counts as having no routes, so the user gets the message
	 * instead of an empty list.
	 */
	public void showRoutesOrMessage() {

		boolean hasRoutes = false;
		try {
			if (RouteStore.getInstance().listRoutes().hasMoreElements()) {
				hasRoutes = true;
			}
		} catch (Exception e) {

		}

		if (!hasRoutes) {
			hostActivity.showDialogWithButton("No Available Routes.", 
					"You have not created or imported any routes.",
					null, 
					"Ok");
			hostActivity.showDialog(1);
			return;
		}

		showTrackListView();

	}

	public void showImportView() {

		View importView = getTrackImportView(false);
		Integer viewPos = (Integer) importView.getTag();
		if (viewPos != null) {
			this.showChildView(viewPos.intValue());
		}

	}

	public void showImportManager() {

		View importMgr = getImportManagerView();
		Integer viewPos = (Integer) importMgr.getTag();
		if (viewPos != null) {
			this.showChildView(viewPos.intValue());
		}
	}

	/**
	 * The import controller is created on first use and kept for later calls, including
	 * importRouteFile.
	 */
	public void showImportDialog() {
		if (routeImportManager == null) {
			routeImportManager = new ImportController(hostActivity);

		}

		routeImportManager.showImportChooser();
	}

	public void importRouteFile(String source) {
		if (routeImportManager == null) {
			routeImportManager = new ImportController(hostActivity);
		}

		routeImportManager.importFile(source);
	}

	/**
	 * Opens route creation on the current map. It refuses when no map is available or when
	 * canEditRoute() is already true, switches to the map view only if it is not shown yet, and
	 * passes null track and points, unlike onRouteEditLoaded which passes a loaded route.
	 */
	public void startRouteCreation() {
		Context context = this.getContext();
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " to create a route.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Map not found", message, null);

			activity.showDialog(1);

			return;
		}

		MapContainerView currView = this.getMapView(mapKey);

		if (currView.canEditRoute()) {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Route editing is on.", 
					"A route is currently being edited/created.", 
					null);
			activity.showDialog(1);
			return;
		}

		int currChildType = this.getCurrentViewType();

		if (currChildType != 3) {
			Integer view = (Integer) currView.getTag();

			if (view != null) {
				this.showChildView(view.intValue());

			}

		}

		currView.forwardRouteEvent(null, null);
	}

	/**
	 * Loads the single checked route for editing on a new thread behind progress dialog 3;
	 * onOperationComplete clears editTask and onRouteEditLoaded shows the result. With several
	 * rows checked a dialog explains; with none the method returns with no message.
	 */
	public void startRouteEditing() {

		Context context = this.getContext();
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " for route editing.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);

			return;
		}

		MapContainerView currView = this.getMapView(mapKey);
		if (currView.canEditRoute()) {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Route editing is on.", 
					"A route is currently being edited/created.", 
					null);
			activity.showDialog(1);
			return;
		}

		int itemCount = this.trackListAdapter.getCount();

		TrackRecord selectedTrack = null;

		boolean multipleSelected = false;

		int headerCount = this.trackListView.getHeaderViewsCount();
		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					if (selectedTrack != null) {
						multipleSelected = true;
						break;
					}

					selectedTrack = entry.getAp();
				}
			}

		}

		if (multipleSelected) {
			hostActivity.showMessageDialog("Multiple items selected", 
					"Please select specific route for editing.",
					null);
			hostActivity.showDialog(1);
			return;
		}

		if (selectedTrack != null) {
			editTask = new TrackOperation(TrackOperation.OPERATION_EDIT, this);
			editTask.setTrack(selectedTrack);
		} else {
			return;
		}

		hostActivity.showProgress("Loading.", 
				"Please wait while we load for editing...");
		hostActivity.showDialog(3);

		new Thread(editTask).start();

	}

	void refreshWaypoints() {
		if (poiListAdapter != null) {
			poiListAdapter.refresh();
			poiListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-sorts only in route mode (listMode 1); for day tracks the list keeps its load order.
	 */
	void refreshTrackOverlay() {
		if (listMode == 1 && trackListAdapter != null) {
			trackListAdapter.sort(trackComparator);
			trackListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each call flips the centre marker: the first adds a full-size, centred BearingHandleView to
	 * the current map view, the next removes it and clears the field.
	 */
	void toggleCenterOverlay() {

		MapContainerView currView = getMapView(this.getCurrMapKey());

		if (centerMarkerOverlay == null) {
			Context context = getContext();

			centerMarkerOverlay = new BearingHandleView(context, currView);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			currView.addOverlayView(centerMarkerOverlay, params);

		} else {
			currView.removeOverlayView(centerMarkerOverlay);
			centerMarkerOverlay = null;
		}
	}

	/**
	 * Clear: ends locating and takes the centre marker, waypoints, POIs and search results off
	 * the map.
	 */
	public void clearMap() {
		// The marker is taken off before the map view stops locating; when mapView is null only
		// the marker is removed.
		removeCenterOverlay();
		if (mapView != null) {
			mapView.stopLocating();
		}
	}

	void removeCenterOverlay() {
		if (centerMarkerOverlay != null) {

			MapContainerView currView = getMapView(this.getCurrMapKey());
			currView.removeOverlayView(centerMarkerOverlay);
			centerMarkerOverlay = null;
		}

	}
	
	/**
	 * Acts only when the current key is a base map name, passing that base map's index to the tile
	 * initializer; installed non-base maps and a missing key return at once.
	 */
	void showMapDownloadDialog () {
		String mapKey = getCurrMapKey();
		if (mapKey == null ||  !BaseMapUtils.isBaseMapName(mapKey)) {
			return;
		}
		
		int mapId = BaseMapUtils.getBaseMapIndex(mapKey);
		TileInitializer initializer = new TileInitializer(
				this.hostActivity, this, mapId);
		
		initializer.start4();
	}

	/**
	 * Also caches selectAllBox; showDayTracks relies on this call happening before it attaches the
	 * select-all listener.
	 */
	View getTrackHeaderView(ViewGroup parent) {
		if (trackHeader == null) {
			trackHeader = this.getInflater().inflate(LayoutIds.track_header,
					parent, false);

			selectAllBox = (CheckBox) trackHeader
					.findViewById(ViewIds.selectAll);
		}

		return trackHeader;

	}

	/**
	 * The stats panel is added as a child once; every call sets the new summary and refreshes it.
	 */
	View getTrackStatsView(TrackStats summary) {
		if (trackStatsView == null) {
			Context context = this.getContext();
			trackStatsView = new SummaryPanel(context);
			statsView = trackStatsView.getView();
			this.addViewWithTag(statsView, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		}

		trackStatsView.setTrack(summary);
		trackStatsView.refresh();

		return trackStatsView.getView();
	}

	// Reuses the existing list view and only replaces the adapter data.
	public View showTrackList(Navigator navigator, MapViewport layer, boolean contextMenuEnabled) {
		Context context = this.getContext();
		if (poiListAdapter == null) {
			poiListAdapter = new PoiListAdapter(context);
		}

		poiListAdapter.setData(navigator, layer);

		if (poiListContainer == null) {
			poiListContainer = (FrameLayout) this.getInflater().inflate(
					LayoutIds.list_view_empty_in_frame, null);

			poiListView = (ListView) poiListContainer
					.findViewById(ViewIds.list);

			TextView emptyStateContainer = (TextView) poiListContainer
					.findViewById(ViewIds.empty);

			emptyStateContainer.setText("**Empty**");
			poiListView.setEmptyView(emptyStateContainer);

			poiListView.setOnItemClickListener(new ListItemClickListener(this));
			LayoutParams viewParams = new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			this.addViewWithTag(poiListContainer, viewParams);

		} 
		if (contextMenuEnabled) {
			poiListView.setOnItemLongClickListener(this.trackLongClickListener);			
		} else {
			poiListView.setOnItemLongClickListener(null);			
		}
		poiListView.setAdapter(poiListAdapter);
		return poiListContainer;

	}
	
	/**
	 * Returns the map list, building the adapter and container once. forDelete switches both
	 * adapter and list to multiple choice with the Delete/Cancel footer and no item click;
	 * otherwise single tapping opens a map. setAdapter runs after each footer change so the list
	 * is rebuilt with or without it.
	 */
	View getMapListView(boolean forDelete) {
	
		if (mapListAdapter == null) {

			final Context context = this.getContext();
			
			mapListAdapter = new MapnameSelectionAdapter(
			context, MapnameSelectionAdapter.MODE_ACTIVE);
			
		}

		if (mapListContainer == null) {
			
			mapListContainer = (FrameLayout) this.getInflater().inflate(
					LayoutIds.list_view_empty_in_frame, null);

			mapListView = (ListView) mapListContainer.findViewById(ViewIds.list);
			
			View emptyStateContainer = mapListContainer
					.findViewById(ViewIds.empty);

			mapListView.setEmptyView(emptyStateContainer);

			this.addViewWithTag(mapListContainer, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		} 

		if (!forDelete) {
			
			mapListAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mapListAdapter.reloadItems();
			mapListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			final View buttonContainer = getMapnameListViewEditFooter();
			mapListView.removeFooterView(buttonContainer);
			
			mapListView.setAdapter(mapListAdapter);
			
			mapListView.setOnItemClickListener(new StationItemClickListener2(this));
			
		} else {

			mapListAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mapListAdapter.reloadItems();
			mapListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			final View buttonContainer = getMapnameListViewEditFooter();
			mapListView.addFooterView(buttonContainer);
			
			mapListView.setAdapter(mapListAdapter);

			mapListView.setOnItemClickListener(null);
		} 

		return mapListContainer;
	
	}
	
	/**
	 * The adapter and the ExpandableListView are each created once; each call sets poiList as the
	 * adapter's data and re-attaches the adapter.
	 */
	public ExpandableListView getWaypointListView(WaypointCollection poiList) {

		Context context = this.getContext();
		if (waypointListAdapter == null) {

			waypointListAdapter = new ExpandableTrackAdapter(context);
		}

		waypointListAdapter.setTrack(poiList);

		if (waypointListView == null) {

			waypointListView = new ExpandableListView(context);
			this.addViewWithTag(waypointListView, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

			waypointListView.setOnChildClickListener(new ChildClickListener(this));
		}

		waypointListView.setAdapter(waypointListAdapter);

		return waypointListView;

	}

	// Mode 0 lists the tracks of one day, mode 1 lists all routes.
	ListView showDayTracks(int mode, SyncItem dayItem) {
		// In route mode the footer with the edit button is visible; for day tracks it stays in the
		// layout but hidden.
		boolean forRoutes = (mode == 1);

		listMode = mode;
		selectedDay = dayItem;

		Context context = this.getContext();
		if (trackListAdapter == null) {
			trackListAdapter = new LabelListAdapter(context);
			trackListAdapter.setViewType(ListView.CHOICE_MODE_MULTIPLE);
		}

		if (mode == 0) {
			this.loadDayTracks(dayItem);
		} else if (mode == 1) {
			loadRouteList();
		}

		// The header, footer and their button listeners are wired only when the list is first
		// built; later calls only refresh footer visibility and re-attach the adapter.
		if (trackListView == null) {
			trackListView = new ListView(context);
			trackListView.setItemsCanFocus(false);
			trackListView
					.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			final View header = getTrackHeaderView(trackListView);

			selectAllBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

			trackListView.addHeaderView(header);

			final View footer = getTrackFooterView(trackListView);

			if (forRoutes) {
				footer.setVisibility(View.VISIBLE);
			} else {
				footer.setVisibility(View.INVISIBLE);
			}

			trackListView.addFooterView(footer);

			final Button playButton = (Button) header
					.findViewById(ViewIds.playButton);
			final Button viewButton = (Button) header
					.findViewById(ViewIds.viewButton);
			final Button statsButton = (Button) header
					.findViewById(ViewIds.statsButton);

			playButton.setOnClickListener(new RecordClickListener(this));
			viewButton.setOnClickListener(new FilterClickListener(this));
			statsButton.setOnClickListener(new FirstButtonClickListener(this));

			LayoutParams viewParams = new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			if (footer != null) {
				final Button editButton = (Button) footer
						.findViewById(ViewIds.firstButton);
				editButton.setOnClickListener(new SecondButtonClickListener (this));
			}

			this.addViewWithTag(trackListView, viewParams);
			trackListView.setAdapter(trackListAdapter);

			return trackListView;
		} else {

			final View footer = getTrackFooterView(trackListView);

			if (forRoutes) {
				footer.setVisibility(View.VISIBLE);
			} else {
				footer.setVisibility(View.INVISIBLE);
			}

			trackListView.setAdapter(trackListAdapter);
			return trackListView;

		}

	}

	// A single map view is created once and reused for every map.
	MapContainerView getMapView(String selectedMapName) {
		if (mapView != null) {
			String viewMapName = mapView.locationName;
			if (!selectedMapName.equals(viewMapName)) {
				mapView.loadLocation(selectedMapName);
			}

			return mapView;
		} else {
			Context context = this.getContext();
			mapView = new MapContainerView(context,
					selectedMapName);

			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			this.addViewWithTag(mapView, params);
			// Records the map view's child index so showChildView can detect when it arrives at or
			// leaves the map.
			mapViewChildIndex = (Integer) mapView.getTag();

			return mapView;
		}
	}

	/**
	 * Hides the map help shown by selectPointOnMap and opens the editor at the picked centre with
	 * NaN altitude; the result goes to waypointLocateSaveCallback.
	 */
	public void showTrackOverlayLoading(float adjustedCenterLat,
			float adjustedCenterLon) {

		mapView.hideHelp();

		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());

		activity.showPoiEditor("Please enter WayPoint name and click Save.", 
				"", adjustedCenterLat, adjustedCenterLon, Float.NaN, 
				"Save", "Cancel",
				waypointLocateSaveCallback);
		activity.showDialog(6);

	}

	/**
	 * Code 0 reloads the tracks of selectedDay when one is stored; codes 1, 3 and 6 reload the
	 * route list; any other code leaves the list as it is.
	 */
	@Override
	public void onTrackEdited(int syncResult) {
		trackOperation = null;
		if (syncResult == 0) {
			if (selectedDay != null) {
				showDayTracks(0, this.selectedDay);
			}

		} else if (syncResult == 1
				|| syncResult == 3
				|| syncResult == 6) {
			showDayTracks(1, null);

		}
	}

	/**
	 * May arrive off the UI thread, so only the task reference is cleared here and all dialog work
	 * is posted with runOnUiThread.
	 */
	@Override
	public void onLoaded(int taskCode, String requestData, WaypointCollection myPoiList, boolean isError,
			String errorMessage) {
		waypointTask = null;
		hostActivity.runOnUiThread
		(new DeferredLoadRunnable(this, taskCode, requestData, 
				myPoiList, isError,
				errorMessage));
	}

	@Override
	public void onProgress(int typecode, boolean isError,
			String resultMessage) {
		hostActivity.runOnUiThread
		(new DeferredModeRunnable(this, typecode, isError,
				resultMessage));
	}

	@Override
	public void onOperationComplete(int operationCode, boolean isError,
			String resultMessage, TrackRecord editedTrack, TrackPainter pointList) {
		editTask = null;
		hostActivity.runOnUiThread
		(new DeferredRouteRunnable(this, operationCode, isError,
				resultMessage, editedTrack, pointList));
	}

	@Override
	public void onStatusChanged(Location location, String message) {
		hostActivity.runOnUiThread
		(new DeferredLocationRunnable(this, location,
				message));
	}

	@Override
	public void onLocationUpdate(Location location, boolean mapNotLoaded) {
	}

	@Override
	public void onMapSelected(String mapKey, String mapName) {

		downloadChart(mapKey, mapName);

	}

	/**
	 * forArea only refreshes an existing overlay and returns when there is none; otherwise the
	 * overlay is created if needed. Nothing changes unless the shared holder has at least one
	 * reading, and the overlay is added to the map only once.
	 */
	public void showRouteOverlay(String mapKey, boolean forArea) {

		if (forArea) {
			if (mapOverlay == null) {
				return;
			}

		} else {

			if (mapOverlay == null) {
				mapOverlay = new MarkerOverlay(hostActivity);
			}

		}

		SharedVectorHolder holder =  SharedVectorHolder.getInstance();
		Vector readingsSource = holder.getItems();

		if (readingsSource != null && readingsSource.size() > 0) {

			mapOverlay.setItems(readingsSource);
			MapContainerView currMapView = this.getMapView(mapKey);

			if (!currMapView.hasMapOverlay(mapOverlay)) {
				currMapView.addMapOverlay(mapOverlay);
			}

			if (!forArea) {
				StationReading reading = (StationReading) readingsSource
						.elementAt(0);
				float centerLat = reading.getLatitude();
				float centerLon = reading.getLongitude();

				// Point(x, y) is (latitude, longitude), as in onRouteEditLoaded. The first reading
				// decides the centre.
				Point centerPt = new Point(centerLat, centerLon);
				
				currMapView.mapView.onPosition(centerPt);

			}
		}
	}

	@Override
	public void onMapsSelected(Vector maps) {
		// Selected maps are queued with zip output and a batch size of 15.
		exportTracksWith(maps, true, 15);
	}

	/**
	 * Each call creates a new ChartDownloader and replaces the earlier reference, which
	 * cancelPendingTasks later aborts.
	 */
	public void exportTracksWith(Vector trackSummary, boolean shouldExportZip,
			int maxBatchSize) {

		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		chartDownloader = new ChartDownloader(activity);
		chartDownloader.queueDownloads(trackSummary, shouldExportZip, maxBatchSize);
	}

	public void downloadChart(String mapKey, String mapName) {
		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		chartDownloader = new ChartDownloader(activity);
		chartDownloader.confirmDownload(mapKey, mapName);
	}

	/**
	 * The merged summary is passed on, so with three summaries A, B, C the result is A after
	 * A.merge(B) and A.merge(C).
	 */
	@Override
	public void onAnalysisDone(Vector trackSummaries, boolean isError,
			String errorMessage) {

		// All summaries are merged into the first one.
		TrackStats aggregatedSummary = null;
		// Each element is a pair whose second field is a TrackStats. The first summary absorbs
		// every later one, and it is the one passed on. An empty vector or an error leaves it
		// null.
		if (!isError) {
			Enumeration e = trackSummaries.elements();
			while (e.hasMoreElements()) {
				FormPart pair = (FormPart) e.nextElement();
				TrackStats singleSummary = (TrackStats) pair.value;
				if (aggregatedSummary != null) {
					aggregatedSummary.merge(singleSummary);
					singleSummary = aggregatedSummary;
				}

				aggregatedSummary = singleSummary;
			}
		}

		// The caller's vector is emptied after merging, and trackAnalyzer and statsEnabled are
		// reset before the result is posted to the UI thread.
		if (trackSummaries != null)
			trackSummaries.removeAllElements();

		trackAnalyzer = null;
		StatsResultRunnable runnable = new StatsResultRunnable(this, aggregatedSummary, isError, 
						errorMessage);
		statsEnabled = false;
		Activity context = (Activity) this.getContext();
		context.runOnUiThread(runnable);

	}

	/**
	 * Starts assisted follow on the current map, and stops early with a dialog if GPS is off. The
	 * route is loaded into the map view first, then auto-rotation and keep-screen-on are set, the
	 * button state and options menu are updated, and only then does the controller start.
	 * libraryMode is true when resuming a running RouteAssistanceService and false after a fresh
	 * assist task.
	 */
	public void startAssistedFollowWith(AssistRouteSource assistSrc,
			TrackRecord selectedTrack, boolean libraryMode) {

		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());
		if (!GpsFixer.isGpsEnabled(activity)) {
			activity.showMessageDialog("GPS Disabled", 
					"GPS is disabled. Please enable GPS for Route Assistance.",
					null);
			activity.showDialog(1);
			return;
		}

		RouteAssistanceConnector assistController = getRouteAssistController();
		String mapKey = (String) currentMapPair.name;
		String mapName = (String) currentMapPair.value;
		MapContainerView currMapView = getMapView(mapKey);

		currMapView.onRouteLoaded(assistSrc, libraryMode);
		final MapView viewport = currMapView.mapView;
		viewport.setupAutoRotation(true);

		keepScreenOn(true);

		((HelloActivity) activity).setButtonState(2, 0);
		hostActivity.supportInvalidateOptionsMenu();
		assistController.start(mapKey, mapName, currMapView,
				assistSrc, selectedTrack);

	}

	/**
	 * The adapter is cleared first, so a null dayEntry or a read failure leaves an empty list and
	 * shows only a toast.
	 */
	void loadDayTracks(SyncItem dayEntry) {
		Context context = this.getContext(); 
		
		trackListAdapter.clear();
		TrackStore trackStore = TrackStore.getInstance();

		try {
			if (dayEntry == null) {
				throw new IOException(
						"DayEntry should be set before reading track list.");
			}

			Vector tracks = dayEntry.getChildren();
			int trackCount = tracks.size();
			int trackIndex = 0;
			while (trackCount > trackIndex) {
				TrackRecord ap = (TrackRecord) tracks
						.elementAt(trackIndex);
				ApEntry listEntry = new ApEntry(this, ap);
				trackListAdapter.add(listEntry);
				trackIndex += 1;
			}

		} catch (Exception e) {
			Toast.makeText(context, "Error opening store: " + e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onRouteCreated(TrackRecord track) {
		if (track != null) {
			startAssistedFollow(track);
		}

	}

	/**
	 * Sets the map centre and the loaded track directly, then posts only the dialog handling to
	 * the UI thread; trackLoader is cleared first so cancelPendingTasks does not touch the
	 * finished loader.
	 */
	@Override
	public void onTrackStatus(Track track, boolean isError, 
			String resultMessage) {
		
		trackLoader = null;
		
		if (!isError && track != null) {
			final MapContainerView currMapView = this.getMapView((String) currentMapPair.name);
			MercPoint start = track.getStart();
			int zoom = track.getZoom();
			if (start != null) {
				currMapView.mapView.setCenter(start, zoom);
			}
			currMapView.mapView.setUniqueTrack(track);
		}	

		DeferredTrackRunnable runnable = new DeferredTrackRunnable(this, isError, resultMessage);
		Activity context = (Activity) this.getContext();		
		context.runOnUiThread(runnable);
	}

	@Override
	public void onAssistResult(boolean isError, String resultMessage,
			final AssistRouteSource assistSrc) {
		assistTask = null;
		ActivityWithBuiltInDialogs context = (ActivityWithBuiltInDialogs) this.getContext();
		context.runOnUiThread
		(new DeferredDialogRunnable(this, isError, resultMessage,
				assistSrc));
	}

	/**
	 * Exports from exactly one source, in this priority: the waypoint, then selectedTracks, then
	 * the checked rows of the track list. If none yields an item, exportHelper stays null and is
	 * passed on as it is. A missing map key stops the export with a dialog.
	 */
	public void exportSelected(boolean noExit, Vector selectedTracks,
			Waypoint waypoint, final int activityMode) {
		pendingExport = null;
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " to export your tracks.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);
			return;
		}

		TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
		exportTask = new TrackExportController(activity, exportCallback);

		TrackExporter exportHelper = null;
		Context context = this.getContext();

		if (waypoint != null) {
			if (exportHelper == null) {
				exportHelper = new TrackExporter(null, "", "", context);
			}
			exportHelper.setWaypoints(waypoint);
		} else if (selectedTracks != null) {
			Enumeration selectedIt = selectedTracks.elements();

			while (selectedIt.hasMoreElements()) {
				Exportable ap = (Exportable) selectedIt.nextElement();

				if (exportHelper == null) {
					exportHelper = new TrackExporter(null, "", "", context);
				}

				exportHelper.addTrack(ap);

			}
		} else {
			int headerCount = trackListView.getHeaderViewsCount();
			int itemCount = trackListAdapter.getCount();

			for (int j = 0; j < itemCount; ++j) {
				if (trackListView.isItemChecked(j + headerCount)) {
					Object item = trackListAdapter.getItem(j);
					if (item != null) {
						ApSupplier entry = (ApSupplier) item;
						TrackRecord ap = entry.getAp();

						if (exportHelper == null) {
							exportHelper = new TrackExporter(null, "", "", context);
						}

						exportHelper.addTrack(ap);

					}
				}
			}

		}

		// Keep the request so that it can be repeated later.
		if (exportTask.canExportByEmail(exportHelper)) {
			pendingExport = new Vector();
			pendingExport.addElement(new Boolean(noExit));
			pendingExport.addElement(selectedTracks);
			pendingExport.addElement(waypoint);
			pendingExport.addElement(new Integer(activityMode));
		} else {
			// Cleared so resumeExportIfPending has nothing to repeat.
			pendingExport = null;
		}

		exportTask.exportWithShare(exportHelper, noExit, activityMode);

	}

	@Override
	public void onResult(boolean confirmed, boolean submitProcessed,
			Object result) {
		// Only submitProcessed and the row type decide the follow-up; the confirmed flag does not
		// change the branch.
		if (submitProcessed) {
			if (result != null) {
				FormPart row = (FormPart) result;
				int rowType = ((Integer) row.name).intValue();
				// row.name picks the follow-up: 0 carries a Boolean and 1 a Waypoint, the same
				// shapes openMapView and startWaypointAssist build. Only submitted results with a
				// row are acted on.
				if (rowType == 0) {
					startAssistedFromSelection(
							((Boolean) row.value).booleanValue());
				} else if (rowType == 1) {
					showWaypointMap((Waypoint) row.value);
				}
			}
		}

	}

	/**
	 * Collects the current recording (forCurrentTrack) or every checked track into one
	 * TrackAnalyzer and runs it on a new thread. pureHistory turns true when any chosen track has
	 * null bounds and, like forRoute, selects the longer wait message. For two tracks where one
	 * has null bounds, the longer text is shown. With no track chosen, the user is asked to select
	 * one.
	 */
	public void startTrackStats(boolean forOverlay, boolean forRoute,
			boolean forCurrentTrack) {

		trackAnalyzer = null;

		Context context = this.getContext();
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "Stats/Summary disabled - please download map of: "
					+ mapName;
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);
			return;
		}

		statsEnabled = forOverlay;
		boolean pureHistory = false;
		if (forCurrentTrack) {
			TrackRecord ap = TrackManager.getTrack();

			if (ap != null) {

				// Only a warning toast: the analysis still runs when the recorder is not locked.
				if (!TrackManager.isLocked()) {
					Toast.makeText(
									this.getContext(),
									"App not locked to satellites. Stats may be missing/incomplete.",
									Toast.LENGTH_LONG).show();
				}
				pureHistory = (ap.getBounds() == null);

				if (trackAnalyzer == null) {
					trackAnalyzer = new TrackAnalyzer(this, 
							mapKey);
				}

				trackAnalyzer.addTrack(ap);
			}

		} else {

			int itemCount = trackListAdapter.getCount();
			int headerCount = trackListView.getHeaderViewsCount();
			pureHistory = false;

			for (int j = 0; j < itemCount; ++j) {
				if (trackListView.isItemChecked(j + headerCount)) {
					Object item = trackListAdapter.getItem(j);
					if (item != null) {
						ApSupplier entry = (ApSupplier) item;
						TrackRecord ap = entry.getAp();
						pureHistory = (pureHistory || ap.getBounds() == null);

						if (trackAnalyzer == null) {
							trackAnalyzer = new TrackAnalyzer(this, 
									mapKey);
						}

						trackAnalyzer.addTrack(ap);
					}
				}
			}
		}

		if (trackAnalyzer != null) {

			if (forRoute) {
				trackAnalyzer.setRouteMode(true);
			}

			String operationLabel;
			if (!pureHistory && !forRoute) {
				operationLabel = "Analyzing selected tracks.....";
			} else {
				operationLabel = "Analyzing selected tracks.....May take a few minutes to analyze";
			}

			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showTaskProgress("Track Analysis", operationLabel, trackAnalyzer);
			activity.showDialog(0);
			new Thread(trackAnalyzer).start();

		} else {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();
			activity.showMessageDialog("Select Tracks", 
					"Please select track for analysis.",
					null);

			activity.showDialog(1);
		}

	}

	/**
	 * True when the map list exists and is in any choice mode other than none, which
	 * getMapListView sets only for delete.
	 */
	public boolean isListEditMode() {

		return mapListView != null 
				&& mapListView 
				.getChoiceMode() != ListView.CHOICE_MODE_NONE;
	}

	View getTrackFooterView(ViewGroup parent) {
		if (trackFooter == null) {
			trackFooter = this.getInflater().inflate(LayoutIds.track_footer,
					parent, false);
		}

		return trackFooter;

	}

	/**
	 * Rebuilds the day rows from TrackStore for the current map key on every call; a store error
	 * leaves the list empty and shows a toast. editMode picks view type 2 with multiple choice and
	 * the Delete/Cancel footer, otherwise type 0 where tapping a day opens it.
	 */
	View getDayListView(boolean editMode) {
		Context context = this.getContext();
		if (dayListAdapter == null) {

			dayListAdapter = new LabelListAdapter(context);
		}

		dayListAdapter.clear();

		TrackStore trackStore = TrackStore.getInstance();
		try {

			// The days of the current chart's tracks.
			Vector trackDays = trackStore.listNames(getCurrMapKey());

			Enumeration e = trackDays.elements();
			while (e.hasMoreElements()) {
				SyncItem myDay = (SyncItem) e.nextElement();
				LineItem listEntry = new LineItem(this, myDay);
				dayListAdapter.add(listEntry);
			}

		} catch (Exception e) {

			Toast.makeText(context, "Error getting tracks:" + e.toString(),
					Toast.LENGTH_LONG).show();
		}

		if (dayListContainer == null) {
			dayListContainer = (FrameLayout) this.getInflater().inflate(
					LayoutIds.list_view_empty_in_frame, null);

			dayListView = (ListView) dayListContainer.findViewById(ViewIds.list);
			final View emptyStateContainer = dayListContainer
					.findViewById(ViewIds.empty);

			dayListView.setEmptyView(emptyStateContainer);

			this.addViewWithTag(dayListContainer, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		} 

		if (!editMode) {
			dayListAdapter.setViewType(0);

			dayListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			View footer = getDaynameListViewEditFooter();
			dayListView.removeFooterView(footer);
			dayListView.setAdapter(dayListAdapter);

			dayListView.setOnItemClickListener(new ItemSelectListener(this));

		} else {
			dayListAdapter.setViewType(2);

			// Allow multiple selection for deletion.
			dayListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			View footer = getDaynameListViewEditFooter();
			dayListView.addFooterView(footer);
			dayListView.setAdapter(dayListAdapter);

			dayListView.setOnItemClickListener(null);
		}

		return dayListContainer;

	}

	/**
	 * Acts only while the map list (type 1) is shown, switching between plain and delete mode.
	 */
	public void toggleListEditMode() {
		if (this.getCurrentViewType() == 1) {
			if (isListEditMode()) {
				getMapListView(false);
			} else {
				getMapListView(true);
			}

		}

	}

	/**
	 * Acts only while the day list (type 0) is shown.
	 */
	public void toggleDayListEditMode() {
		if (this.getCurrentViewType() == 0) {
			if (isDayListEditMode()) {
				getDayListView(false);
			} else {
				getDayListView(true);
			}
		}
	}

	// Records the child in the history; returning to the map view resumes
	// follow mode and route assistance.
	public void showChildView(int childIndex) {

		// When leaving the map view for another child, the map's resumeIfStarted is called before
		// the switch.
		int currIndex = this.getDisplayedChild();
		if (mapViewChildIndex >= 0 && currIndex == mapViewChildIndex
				&& childIndex != currIndex) {
			mapView.mapView.resumeIfStarted();
		}
		
		// The history is updated before the child changes, so popDisplayHistory can later step
		// back from this index.
		this.displayHistory.pushOrUnwind(childIndex);
		super.setDisplayedChild(childIndex);
		
		// Arriving at the map restores live state: auto-follow if TrackManager reports it,
		// assisted follow from the running service, the route overlay and the track overlay.
		if (mapViewChildIndex >= 0 && childIndex == mapViewChildIndex) {
			
			if (TrackManager.isAutoFollowing()) {
				this.startAutoFollow(true);
			}
			
			if (RouteAssistanceService.isRunning()) {
				this.startAssistedFollowWith(RouteAssistanceService.getRegionData(),
						null, true);
			}
			restoreRouteAssistance();
			this.restoreTrackOverlay();
		}
	
		// The options menu is rebuilt so its items match the newly shown child.
		hostActivity.supportInvalidateOptionsMenu();

	}

	/**
	 * Clears locationTask and closes the progress dialog, then opens the editor prefilled with the
	 * fix, or shows the error with resultMessage appended.
	 */
	public void onLocationResult(Location location,
			String resultMessage) {
		locationTask = null;

		try {
			hostActivity.dismissDialog(0);
		} catch (Exception e) {
		}

		if (location != null) {
			final float currLongitude = (float) location.getLongitude();
			final float currLatitude = (float) location.getLatitude();
			final float currAltitude = (float) location.getAltitude();

			hostActivity.showPoiEditor("Please enter WayPoint name and click Save.", 
					"",
					currLatitude, currLongitude, currAltitude, "Save", "Cancel",
					waypointLocateSaveCallback);

		} else {

			final String errorMessage = "Error detecting your current location. "
					+ resultMessage;
			hostActivity.showMessageDialog("Error detecting current location.", 
					errorMessage, null);
			hostActivity.showDialog(1);
		}

	}

	public void onMapItemClick(ListView listView, View view, int pos, long id) {
		Object item = listView.getAdapter().getItem(pos);
		if (item != null) {
			FormPart pair = (FormPart) item;
			String mapKey = (String) pair.name;
			String mapName = (String) pair.value;
			// The current map is set before getDayListView, which reads getCurrMapKey to list that
			// map's days.
			setCurrentMapPair(mapKey, mapName);
			Integer viewPos = (Integer) getDayListView(false).getTag();
			if (viewPos != null) {
				this.showChildView(viewPos.intValue());
			}
		}
	}

	public void onDayItemClick(ListView listView, View view, int pos, long id) {

		Adapter adapter = listView.getAdapter();

		Object item = adapter.getItem(pos);
		if (item != null) {
			LineItem entry = (LineItem) item;
			SyncItem dayItem = entry.getItem();

			// Loads the tapped day's tracks (mode 0) and switches to the track list.
			ListView parent = this.showDayTracks(0, dayItem);
			Integer view2 = (Integer) parent.getTag();
			if (view2 != null) {
				this.showChildView(view2.intValue());

			}

		}

	}

	public void onPoiItemClick(ListView listView, View view, int pos, long id) {
		openWaypointAt(pos);
	}

	public void setMapKey(String mapKey) {
		if (mapView.mapView != null) {
			mapView.mapView.loadWayPoints(mapKey);
		}

	}

	public void setCurrentMapPair(String mapKey, String mapName) {
		currentMapPair = new FormPart(mapKey, mapName);
	}

	/**
	 * The route overlay is created once and added to the map view only if not already present; a
	 * null mapKey does nothing.
	 */
	public void loadMapRoutes(String mapKey, boolean forDownload) {

		if (mapKey != null) {

			MapContainerView currMapView = getMapView(mapKey);

			if (this.routeOverlay == null) {
				routeOverlay = new RouteOverlay(
						hostActivity, this);
			}

			if (!currMapView.hasMapOverlay(routeOverlay)) {
				currMapView.addMapOverlay(routeOverlay);
			}
		}

	}

	/**
	 * Returns to the map view of the current map; without a current map nothing happens.
	 */
	@Override
	public void onDownloadRequested(Vector mapKeyVector) {

		if (currentMapPair != null) {

			MapContainerView currMapView = getMapView((String) currentMapPair.name);
			if (currMapView != null) {
				Integer view = (Integer) currMapView.getTag();
				if (view != null) {
					this.showChildView(view.intValue());

				}

			}
		}

	}

	@Override
	public void onResults(Vector maps) {
		showTrackStats(maps);
	}

	/**
	 * Turning on sets FLAG_KEEP_SCREEN_ON only when the isBlFlag setting is true; turning off
	 * always clears it.
	 */
	void keepScreenOn(boolean keepOn) {

		if (keepOn) {
			if (AppSettings.getInstance().isBlFlag()) {

				Window window = hostActivity.getWindow();
				if (window != null) {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}

			}

		} else {

			Window window = hostActivity.getWindow();
			if (window != null) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		}

	}

	/**
	 * The nearby maps panel is added as a child once, and each call replaces its list of maps.
	 */
	View getTrackStatsView(Vector trackSummary) {
		if (trackSummaryViewHolder == null) {
			Context context = this.getContext();
			trackSummaryViewHolder = new NearbyMapsView(context, this);
			trackSummaryContainer = trackSummaryViewHolder.getView();
			this.addViewWithTag(trackSummaryContainer, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

		}

		trackSummaryViewHolder.setMaps(trackSummary);
		return trackSummaryViewHolder.getView();
	}

	// Shows the map view for the given map.
	public void showMapInView(String mapKey, String mapName) {
		// The map view is created or switched before currentMapPair changes to the same map.
		View mapView = getMapView(mapKey);
		setCurrentMapPair(mapKey, mapName);

		Integer view = (Integer) mapView.getTag();
		if (view != null) {
			showChildView(view.intValue());
		}
	}

	/**
	 * Starts GPS follow on the current map, stopping early with a dialog if GPS is off.
	 * Auto-rotation uses the view's location button helper, refresh draws the last known location
	 * at once if there is one, and afterwards the screen is kept on, follow starts and the
	 * rotation overlay is added.
	 */
	public void startAutoFollow(boolean refresh) {
		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());

		if (!GpsFixer.isGpsEnabled(activity)) {
			activity.showMessageDialog("GPS Disabled", 
					"GPS is disabled. Please enable GPS for AutoFollow.",
					null);
			activity.showDialog(1);
			return;
		}

		TrackServiceController trackingController = getTrackingController();

		String mapKey = (String) currentMapPair.name;
		String mapName = (String) currentMapPair.value;

		MapContainerView currMapView = getMapView(mapKey);

		MapnameActionCallback helper = currMapView.getMyLocButtonHelper();

		currMapView.mapView.setAutoRotation(true, helper);
		
		if (refresh) {

			Location currLoc = TrackManager.getLastLocation();
			if (currLoc != null) {
				currMapView.updateMyLocation(currLoc);
			} 
		}

		keepScreenOn(true);
		trackingController.startFollow(mapKey, mapName,
				currMapView);
		
		this.startAutoRotation();
	}

	public boolean isDayListEditMode() {

		return dayListView != null && 
				dayListView.getChoiceMode() != ListView.CHOICE_MODE_NONE;
	}

	/**
	 * Fills the shared track adapter with one RouteItem per stored route, reading the route name
	 * from each entry's name and the key from its value; a store error leaves the list empty and
	 * shows a toast.
	 */
	void loadRouteList() {
		Context context = this.getContext();
		trackListAdapter.clear();

		try {
			RouteStore routeStore;
			routeStore =  RouteStore.getInstance();
			Enumeration e = routeStore.listRoutes();
			while (e.hasMoreElements()) {
				FormPart entry = (FormPart) e.nextElement();
				String mapName = (String) entry.name;
				String mapKey = (String) entry.value;
				RouteItem listEntry = new RouteItem(this, mapName,
						mapKey);
				trackListAdapter.add(listEntry);
			}

		} catch (Exception e) {

			Toast.makeText(context, "Error opening store: " + e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	public void showTrackStats(Vector trackSummary) {
		View container = getTrackStatsView(trackSummary);
		Integer view = (Integer) container.getTag();
		if (view != null) {
			this.showChildView(view.intValue());

		}

	}

	/**
	 * Puts every checked track into one TrackLoader, which starts from the map view's current
	 * unique track and runs on a new thread. onTrackStatus later clears trackLoader and shows the
	 * result. With nothing checked, the user is asked to select tracks.
	 */
	public void viewSelectedTracks() {
		trackLoader = null;
		Context context = this.getContext();
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " to view your tracks.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);

			return;
		}

		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();

		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					TrackRecord ap = entry.getAp();

					if (trackLoader == null) {
						MapContainerView currMapView = getMapView(mapKey);
						final MapView viewport = currMapView.mapView;
						
						Track uniqueTrack = viewport.getUniqueTrack();
						trackLoader = new TrackLoader(uniqueTrack, this, mapKey, true);
					}

					trackLoader.addTrack(ap);

				}
			}
		}

		if (trackLoader != null) {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showTaskProgress("Loading Tracks", 
					"Loading selected tracks.....", trackLoader);
			activity.showDialog(0);

			new Thread(trackLoader).start();

		} else {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();

			activity.showMessageDialog("Select Tracks", 
					"Please select tracks to view.",
					null);

			activity.showDialog(1);
		}

	}

	/**
	 * Passes every segment of each checked track to the map's auto-scroll, then starts playback
	 * and shows the map if at least one segment was added. A failing track shows an error dialog,
	 * but the loop goes on with the rest.
	 */
	public void playSelectedTracks() {
		Context context = this.getContext();
		String mapKey = this.getCurrMapKey();
		if (mapKey == null) {
			String mapName = "Any Quad";

			String message = "You do not have the map for: "
					+ mapName
					+ ". Please download the map for "
					+ mapName
					+ " to play your tracks.";
			TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
			activity.showMessageDialog("Map not found", message, null);
			activity.showDialog(1);

			return;
		}

		MapContainerView currMapView = getMapView(mapKey);

		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();
		boolean tracksPresent = false;

		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					TrackRecord ap = entry.getAp();
					final Enumeration segmentList;
					try {
						segmentList = ap.getChildren().elements();
						while (segmentList.hasMoreElements()) {
							final TrackSource segment = (TrackSource) segmentList
									.nextElement();
							currMapView.mapView.startAutoScroll(segment);
							tracksPresent = true;
						}

					} catch (Exception e) {
						String message = "Error getting segments for track "
								+ ap.getName();
						TrackNavigatorActivity activity = (TrackNavigatorActivity) context;
						activity.showMessageDialog("Error", 
								message, null);
						activity.showDialog(1);
					}

				}
			}
		}

		if (tracksPresent) {
			currMapView.mapView.start();
			Integer viewPos = (Integer) currMapView.getTag();
			if (viewPos != null) {
				this.showChildView(viewPos.intValue());
			}
		} else {
			TrackNavigatorActivity activity = (TrackNavigatorActivity) this.getContext();

			activity.showMessageDialog("Select Tracks", 
					"Please select tracks to play.",
					null);

			activity.showDialog(1);
		}

	}

	/**
	 * Takes the first key MapStore enumerates, so the pick follows the store's key order; returns
	 * null when no map metadata exists.
	 */
	public FormPart getAnyMapPairToShow() {
		FormPart item = null;
		MapStore  mapStore = MapStore.getInstance();
		Enumeration e = mapStore.metadataKeys();
		if (e.hasMoreElements()) {
			String mapKey = (String) e.nextElement();

			String mapName = (String) mapStore.getMetadata(mapKey).name;
			item = new FormPart(mapKey, mapName);
			return item;
		}

		item = null;
		return item;

	}

	// Returns the type code of the displayed child, or -1.
	public int getCurrentViewType() {
		// Codes: 0 day list, 1 map list, 2 day tracks, 8 routes, 3 map, 4 stats, 6 nearby maps, 5
		// POI list, 7 waypoints, 9 import manager. The options and import views, and the track
		// list while listMode is -1, all give -1.
		int labelId = -1;
		View selectedView = this.getCurrentView();

		if (selectedView != null) {
			if (dayListContainer == selectedView) {
				labelId = 0;
			} else if (mapListContainer == selectedView) {
				labelId = 1;
			} else if (trackListView == selectedView) {
				if (listMode == 0) {
					labelId = 2;
				} else if (listMode == 1) {
					labelId = 8;
				}
			} else if (mapView == selectedView) {
				labelId = 3;
			} else if (statsView == selectedView) {
				labelId = 4;
			} else if (trackSummaryContainer == selectedView) {
				labelId = 6;
			} else if (poiListContainer == selectedView) {
				labelId = 5;
			} else if (waypointListView == selectedView) {
				labelId = 7;
			} else if (importManagerView == selectedView) {
				labelId = 9;
			}
		}
		
		return labelId;

	}

	/**
	 * Both edit footers are inflated once and reused, so the same view is added to and removed
	 * from its list as edit mode changes.
	 */
	View getDaynameListViewEditFooter() {
		if (dayListFooter == null) {
			dayListFooter = footerInflater.inflate(LayoutIds.two_horizontal_buttons,
					null);

			final Button leftButton = (Button) dayListFooter
					.findViewById(ViewIds.leftButton);
			leftButton.setText("Delete");
			leftButton.setOnClickListener(new ViewClickListener(this));

			final Button rightButton = (Button) dayListFooter
					.findViewById(ViewIds.rightButton);
			rightButton.setText("Cancel");
			rightButton.setOnClickListener(new WriteClickListener (this));
		}

		return dayListFooter;
	}

	/**
	 * Returns null when the map view or its inner viewport does not exist yet; callers then skip
	 * the chart check.
	 */
	Resort getMapViewParams() {
		Resort mapViewParams = null;
		if (mapView != null) {
			MapView viewport = mapView
					.mapView;

			if (viewport != null) {
				mapViewParams = viewport.getMapViewParams();
			}

		}

		return mapViewParams;
	}
	
	View getMapnameListViewEditFooter() {
		if (mapListFooter == null) {
			mapListFooter = footerInflater.inflate(LayoutIds.two_horizontal_buttons,
					null);

			final Button leftButton = (Button) mapListFooter
					.findViewById(ViewIds.leftButton);
			leftButton.setText("Delete");
			leftButton.setOnClickListener(new SimpleActionClickListener (this));

			final Button rightButton = (Button) mapListFooter
					.findViewById(ViewIds.rightButton);
			rightButton.setText("Cancel");

			rightButton.setOnClickListener(new UpdateClickListener (this));
		}

		return mapListFooter;
	}

	/**
	 * The options view is created once with separate save and cancel callbacks and added as a
	 * child.
	 */
	View getOptionsView() {
		if (optionsHelper == null) {
			Context context = this.getContext();
			optionsHelper = new OptionsView (context);
			optionsHelper.setSaveCallback(optionsCallbackA);
			optionsHelper.setCancelCallback(optionsCallbackB);

			optionsRootView = optionsHelper.getView();
			this.addViewWithTag(optionsRootView, new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));

		}

		return optionsRootView;
	}

	RouteAssistanceConnector getRouteAssistController() {
		if (routeAssistController == null) {
			routeAssistController = new RouteAssistanceConnector(
					this.getContext());
		}

		return routeAssistController;
	}

	/**
	 * Collects every checked row and hands the tracks to a new TrackEditor, which deletes them in
	 * day mode and removes them in route mode. An empty selection is passed on as it is, and
	 * onTrackEdited later reloads the list.
	 */
	public void processSelectedTracks() {
		trackOperation = null;
		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();
		Vector selectedTracks = new Vector();
		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					selectedTracks.addElement(entry.getAp());
				}
			}
		}

		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());
		trackOperation = new TrackEditor(activity, this);

		if (listMode == 0) {
			trackOperation.deleteTracks(selectedTracks);
		} else if (listMode == 1) {
			trackOperation.removeTracks(selectedTracks);
		}

	}

	/**
	 * Renames the one checked item; with several checked rows a dialog explains instead. With
	 * nothing checked, selectedTrack stays null and is passed as it is.
	 */
	public void renameSelectedTrack() {
		trackOperation = null;
		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();
		Vector selectedTracks = new Vector();
		TrackRecord selectedTrack = null;
		boolean multipleSelected = false;

		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					if (selectedTrack != null) {
						multipleSelected = true;
						break;
					}

					selectedTrack = entry.getAp();
				}
			}

		}

		if (multipleSelected) {
			hostActivity.showMessageDialog("Multiple items selected", 
					"Please select specific item to rename.",
					null);
			hostActivity.showDialog(1);

			return;
		}

		trackOperation = new TrackEditor(hostActivity, this);
		trackOperation.renameItem(selectedTrack);

	}

	/**
	 * Works like processSelectedTracks but reverses the checked tracks, with one variant for day
	 * tracks and another for routes.
	 */
	public void editSelectedTracks() {
		trackOperation = null;
		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();
		Vector selectedTracks = new Vector();
		for (int j = 0; j < itemCount; ++j) {
			if (trackListView.isItemChecked(j + headerCount)) {
				Object item = trackListAdapter.getItem(j);
				if (item != null) {
					ApSupplier entry = (ApSupplier) item;
					selectedTracks.addElement(entry.getAp());
				}
			}
		}

		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());
		trackOperation = new TrackEditor(activity, this);

		if (listMode == 0) {
			trackOperation.reverseTracks(selectedTracks);
		} else if (listMode == 1) {
			trackOperation.reverseTracksAlt(selectedTracks);
		}

	}

	public void startPlainAnalysis() {
		this.startTrackStats(false, false, false);
	}

	// Goes back to the previously shown child; returns its index or -1.
	public int popDisplayHistory() {
		
		int viewIndex = -1;
		if (!displayHistory.isEmpty()) {
	
			// The top entry is the child now shown, so it is popped and the one below is shown.
			// For history [2, 3], 3 is popped and child 2 shown and returned. setDisplayedChild is
			// called directly, so this step back is not pushed again and skips showChildView's map
			// logic.
			displayHistory.pop();
		
			if (!displayHistory.isEmpty()) {
				viewIndex = ((Integer) displayHistory.peek()).intValue();
				if (viewIndex != -1) {
					this.setDisplayedChild(viewIndex);

					hostActivity.supportInvalidateOptionsMenu();
				}

			}

		}
		
		return viewIndex;

	}

	public void pauseMapRecording() {
		if (mapView !=  null) {
			mapView.mapView.pause();
		}
		
	}

	/**
	 * Requires GPS and a current map; starts recording for that map and adds the rotation overlay.
	 */
	public void startTracking() {
		ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) (this
				.getContext());

		if (!GpsFixer.isGpsEnabled(activity)) {
			activity.showMessageDialog("GPS Disabled", 
					"GPS is disabled. Please enable GPS for tracking.",
					null);
			activity.showDialog(1);
			return;
		}

		TrackServiceController trackingController = getTrackingController();
		String mapKey = (String) currentMapPair.name;
		String mapName = (String) currentMapPair.value;
		trackingController.startTracking(mapKey, mapName);
		
		this.startAutoRotation();

	}

	public void finishTracking() {
		// Both values are read before the controller finishes the track, so they describe that track.
		boolean newTrack = TrackManager.isRecording();
		TrackRecord currentTrack = TrackManager.getTrack();

		TrackServiceController trackingController = getTrackingController();
		trackingController.finishTracking();

		// Auto-export runs only for a track that was being recorded, when showPrompt returns false
		// for the export prompt, the track is non-null and auto export is enabled; it exports just
		// that track with noExit true and mode 1.
		if (newTrack
				&& !hostActivity.showPrompt(Prompts.TRACK_EXPORT)
				&& currentTrack != null && FileUtil.autoExportEnabled) {
			Vector trackList = new Vector();
			trackList.addElement(currentTrack);
			exportSelected(true, trackList, null, 1);
		}

	}

	public void stopAutoFollow() {

		// Read before stopFollow so it reflects the state while following.
		boolean trackingXStarted = TrackManager.isRecording();
		TrackServiceController trackingController = getTrackingController();
		trackingController.stopFollow();
		MapContainerView currMapView = getMapView((String) currentMapPair.name);

		// The speed and bearing display is blanked with NaN, then rotation and the map centre are
		// reset and the screen may turn off again.
		currMapView.updateSpeedBearingView(Double.NaN,
				Double.NaN, false);

		final MapView viewport = currMapView.mapView;
		viewport.setAutoRotation(false, currMapView
				.getMyLocButtonHelper());
		viewport.clearMapCenter();

		keepScreenOn(false);
		viewport.invalidate();

		if (trackingXStarted) {
			hostActivity.showPrompt(Prompts.TRACK_SAVED);

		}
	}

	/**
	 * Sets every track row to the select-all box's state, offsetting each adapter index by the
	 * header count.
	 */
	public void toggleSelectAll() {

		boolean isChecked = selectAllBox.isChecked();
		Context context = this.getContext();
		int itemCount = trackListAdapter.getCount();
		int headerCount = trackListView.getHeaderViewsCount();

		for (int j = 0; j < itemCount; ++j) {
			trackListView.setItemChecked(j + headerCount,
					isChecked);
		}

	}

	public void showOptions() {
		
		View optionsView = getOptionsView();
		Integer view = (Integer) optionsView.getTag();
		if (view != null) {
			this.showChildView(view.intValue());
		}

	}

	public void resumeMapRecording() {
		if (mapView != null) {
			mapView.mapView.refresh();
		}
	}

	void setTileIntervals(ZoomFilter intervals) {
		if (intervals != null) {
			getMapView(getCurrMapKey()).mapView.getMapProvider().setTileFilter(intervals);
		}
	}

	public void setupSelectionLayerForBaseMap(String mapKey) {
		if (selectionLayer == null) {
			MapContainerView currMapView = getMapView(mapKey);
			selectionLayer = new AreaSearchPanel(hostActivity, currMapView, this);
		}
		selectionLayer.loadIcon();
	}

	public void showDayList() {
		Integer viewPos = (Integer) getDayListView(false).getTag();
		if (viewPos != null) {
			this.showChildView(viewPos.intValue());
		}
	}

	public void onViewHidden() {
	}

	public void openMapViewDefault() {
		openMapView(false);
	}

	public void endRouteAssistance() {
		endRouteAssistanceFlow();
	}

	// Cancels running tasks when the activity is paused.
	public void cancelPendingTasks() {
		// When several tasks are cancelled the label of the last one checked wins: with a track
		// loader and a waypoint task both running the toast names the waypoint task. Only these
		// four tasks raise the toast; the others are stopped silently.
		TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
		pauseMapRecording();
		String taskLabel;
		boolean cancelled;
		if (trackLoader != null) {
			trackLoader.execute();
			trackLoader = null;
			taskLabel = " Track view ";
			cancelled = true;
		} else {
			taskLabel = "";
			cancelled = false;
		}
		if (trackAnalyzer != null) {
			trackAnalyzer.execute();
			trackAnalyzer = null;
			taskLabel = " Track analysis ";
			cancelled = true;
		}
		if (waypointTask != null) {
			waypointTask.execute();
			waypointTask = null;
			taskLabel = " WayPoint Save/Edit ";
			cancelled = true;
		}
		if (locationTask != null) {
			locationTask.execute();
			locationTask = null;
			taskLabel = " WayPoint Creation ";
			cancelled = true;
		}
		if (exportTask != null) {
			exportTask.cancelExport();
			exportTask = null;
		}
		if (trackingController != null) {
			trackingController.release();
			trackingController = null;
		}
		if (routeAssistController != null) {
			routeAssistController.release();
			routeAssistController = null;
			// The map overlay state is reset only when a route assistance controller existed.
			stopMapOverlay();
		}
		if (mapCenterTask != null) {
			mapCenterTask.stopSearch();
			mapCenterTask = null;
		}
		if (chartDownloader != null) {
			chartDownloader.onDownloadAborted();
			chartDownloader = null;
		}
		if (trackOperation != null) {
			trackOperation.cancelWorker();
			trackOperation = null;
		}
		if (routeImportManager != null) {
			routeImportManager.cancelTasks();
			routeImportManager = null;
		}
		if (assistTask != null) {
			assistTask.execute();
			assistTask = null;
		}
		if (editTask != null) {
			editTask.execute();
			editTask = null;
		}
		stopAutoRotation();
		try {
			activity.dismissDialog(0);
		} catch (Exception e) {
		}
		if (cancelled) {
			Toast.makeText(activity, taskLabel + "cancelled due to activity pause by system.",
					Toast.LENGTH_LONG).show();
		}
		keepScreenOn(false);
	}

	// Resumes exports, downloads, follow mode and route assistance after a pause.
	public void resumePendingTasks() {
		boolean assistResumed = false;
		TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
		// New controllers are created and kept only when they report pending work; otherwise the
		// fields return to null.
		exportTask = new TrackExportController(activity, exportCallback);
		if (!exportTask.checkExportStatus()) {
			exportTask = null;
		}
		chartDownloader = new ChartDownloader(activity);
		if (!chartDownloader.pollDownloadStatus()) {
			chartDownloader = null;
		}
		boolean followResumed;
		if (currentMapPair != null && TrackManager.isAutoFollowing()) {
			startAutoFollow(true);
			followResumed = true;
		} else {
			followResumed = false;
		}
		if (currentMapPair != null && RouteAssistanceService.isRunning()) {
			startAssistedFollowWith(RouteAssistanceService.getRegionData(), null, true);
			assistResumed = true;
		}
		if (currentMapPair != null && mapOverlay != null) {
			showRouteOverlay((String) currentMapPair.name, true);
		}
		restoreRouteAssistance();
		// startAutoFollow already keeps the screen on, so this mainly covers resumed assisted
		// follow.
		if (followResumed || assistResumed) {
			keepScreenOn(true);
		}
		restoreTrackOverlay();
	}

	public void refreshDayList() {
		if (mapView != null) {
			mapView.mapView.refresh();
		}
		
	}

	/**
	 * Adds the rotation overlay only when the recorder is enabled and the app is following or
	 * recording.
	 */
	private void restoreTrackOverlay() {
		if (TrackManager.recorderEnabled) {
			boolean following = TrackManager.isAutoFollowing();
			boolean recording = TrackManager.isRecording();
			if (following || recording) {
				startAutoRotation();
			}
		}
	}
	
	private void startAutoRotation () {
		// At most one rotation overlay exists; the call does nothing without a current map or when
		// one is already attached.
		if (autoRotateHelper == null && this.currentMapPair != null) {
			MapContainerView currMapView = getMapView((String) (currentMapPair.name));
			MapView viewport = currMapView.mapView;	
			
			autoRotateHelper = new TrackOverlay(viewport);
			autoRotateHelper.addListener();
			currMapView.addMapOverlay(autoRotateHelper);
			currMapView.invalidateOverlay(autoRotateHelper);
		}
		
	}
	
	private void stopAutoRotation () {
		
		// The overlay is removed only while the recorder is enabled, so with the recorder off an
		// existing helper stays attached.
		if (TrackManager.recorderEnabled && autoRotateHelper !=  null && currentMapPair !=  null) {
			
			MapContainerView currMapView = getMapView((String) (currentMapPair.name));
			currMapView.mapView.removeOverlay(autoRotateHelper);
			autoRotateHelper.removeListener();
			autoRotateHelper = null;
		}
		
	}
	
	/**
	 * Checks the map, drops any pending route and builds the map view, then runs the chart check
	 * with a row of type 0 carrying wideView. onResult turns that row into
	 * startAssistedFromSelection, with wideView as its flag.
	 */
	private void openMapView(boolean wideView) {
		
		if (!checkCurrentMapAvailable()) {
			return ;
		}

		String mapKey = getCurrMapKey();
		pendingTrack = null;

		MapContainerView mapView = this.getMapView(mapKey);

		Integer view = new Integer(0);
		Boolean wideViewD = new Boolean(wideView);
		FormPart myExtraInfo = new FormPart(view, wideViewD);
		Resort mapViewParams = getMapViewParams();
		if (mapViewParams != null) {
			ExpiredMapDialogs mapManager = new ExpiredMapDialogs (hostActivity, 
					mapViewParams, myExtraInfo, this);
			mapManager.checkChart();
		}

	}
	
	/**
	 * Stops route tracking, lets the screen turn off, resets the map overlay and sets the button
	 * state to the pair used after assistance ends (2, 1), the reverse of
	 * startAssistedFollowWith's (2, 0).
	 */
	private void endRouteAssistanceFlow () {
		
		RouteAssistanceConnector assistController	= this.getRouteAssistController();
		assistController.stopTracking();
		keepScreenOn(false);
		
		stopMapOverlay();
		((HelloActivity) hostActivity).setButtonState(2, 1);
		hostActivity.supportInvalidateOptionsMenu();
		
	}
	
	private void stopMapOverlay() {

		// Does nothing when no map is current, since the map view is looked up by the current key.
		if (currentMapPair != null) {
			getMapView((String) currentMapPair.name)
					.resetMapState();
		}

	}
}
