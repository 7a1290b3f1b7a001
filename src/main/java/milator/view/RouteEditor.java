/*
 * Drives an on-map route editing session: a route bar, a center button, a four-way move panel and
 * a floating bubble feed user actions into one editor, which changes a TrackPainter model and
 * redraws the MapView. setCallbacks and beginEditing must run before actions that use the bubble
 * or the track. Selecting a point records its index and an editTarget code and moves the bubble
 * there; a bubble tap then opens the matching menu or name prompt, and dialog answers come back
 * through small listener classes. Saving runs a TrackOperation on a new thread and returns to the
 * UI thread through onOperationComplete, while a dirty flag tracks edits made since the last
 * acknowledged save.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Vector;

import milator.util.GeoMath;
import milator.geo.Point;
import milator.overlay.MapViewport;
import milator.poi.Waypoint;
import milator.storage.AppSettings;
import milator.storage.TrackOperation;
import milator.storage.TrackOperationListener;
import milator.storage.TrackRecord;
import milator.tracker.RouteTrackModel;
import milator.tracker.TrackPainter;
import milator.util.FloatList;

public class RouteEditor implements TrackOperationListener, BubbleCallback {
	/**
	 * Bubble floated over the selected point; set through setCallbacks and used by selection,
	 * placement, tap handling and closeEditor.
	 */
	private Bubble              callbacks               = null;

	/**
	 * Kind of item the bubble refers to: 0 a route point, 1 a way point, 2 a way point about to be
	 * dropped; -1 until a first selection.
	 */
	int editTarget = -1;
	/**
	 * Index of the selected way point, set by selectWayPoint and read by rename, delete and move.
	 */
	private int wayPointIndex = -1;

	/**
	 * Listener for the way point action list shown by showRouteMenu.
	 */
	AdapterView.OnItemClickListener onRenameMenuItem = new RouteActionMenuListener(this);

	StringCallback onRenamePointListener = new WayPointNameListener(this);

	/**
	 * Index of the selected route point in the track's coordinate lists.
	 */
	int routePointIndex = -1;

	/**
	 * Each of these ids holds the position of one entry in the current point menu; showPointMenu
	 * rebuilds them, and -1 marks an absent entry so it matches no index.
	 */
	int renameItemId = -1;

	int deleteItemId = -1;

	int moveItemId = -1;

	int addBeforeItemId = -1;

	int addAfterItemId = -1;

	int cancelItemId = -1;

	AdapterView.OnItemClickListener onPointMenuItem = new PointActionMenuListener(this);

	StringCallback onRoutePointRenameListener = new RoutePointNameListener(this);

	/**
	 * Scratch buffer filled with the bubble's screen position when a way point is dropped.
	 */
	private float[] lastTapPosition= new float[2];

	/**
	 * Screen position where the next way point goes, captured when its name prompt opens and read
	 * by addWayPoint.
	 */
	private float pendingX = Float.NaN;
	private float pendingY = Float.NaN;
	StringCallback onWayPointNameListener = new NewWayPointNameListener(this);

	/**
	 * Most recent save operation, handed to a background thread.
	 */
	private TrackOperation saveTask = null;
	/**
	 * Stored record of the route; null for a route not yet saved, which makes saving prompt for a
	 * name.
	 */
	TrackRecord     route    = null;

	StringCallback onRouteNameListener = new RouteNameListener(this);

	private Button centerButton = null;

	private DialogInterface.OnClickListener exitListener = new ExitConfirmListener(this);

	DialogInterface.OnClickListener saveSuccessListener = new SaveSuccessListener(this);
	
	/**
	 * Set by each edit to the track and cleared when the success message of a save is
	 * acknowledged.
	 */
	private boolean dirty = false;
	/**
	 * Package-visible so the listener classes can dismiss dialogs on it.
	 */
	ActivityWithBuiltInDialogs  activity;
	private MapView             mapView;
	private Toast              toast;
	private LinearLayout       routeBar;
	private ImageButton         panButton;
	private ImageButton         waypointButton;
	private ImageButton         newRoutePointButton;
	private Button editRouteButton;
	private ImageButton         saveButton;
	private ImageButton         cancelButton;
	private LinearLayout        movePanel;
	private TrackPainter track;
	/**
	 * One of the MODE_ constants, set only through applyMode.
	 */
	private int mode;

	private void markDirty() {
		dirty = true;
	}

	final void clearDirty() {
		dirty = false;
	}

	final boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Reuses one toast anchored at the top right, so rapid long presses replace its text instead
	 * of stacking toasts; the caller must still call show.
	 */
	Toast showToast(String text) {
		if(toast == null) {
			toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		}

		toast.setText(text);

		return toast;
	}

	private void bindCenterButton(Button centerButton) {
		this.centerButton = centerButton;
		this.centerButton.setOnClickListener(new MapCenterClickListener(this));
	}

	/**
	 * Wires every control to its listener class and starts in MODE_NONE with the move panel hidden
	 * and no track. centerButton and routeEditButton must be non-null; the route bar and move
	 * panel are inflated without a parent and are returned by getRouteBar and getMovePanel.
	 */
	public RouteEditor(ActivityWithBuiltInDialogs android, MapView mapView,
		Button centerButton, Button routeEditButton) {
		activity = android;
		this.mapView = mapView;
		toast = null;
		bindCenterButton(centerButton);
		LayoutInflater inflater = (LayoutInflater)activity.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Create a route bar based on route_creation_bar.xml file.
		routeBar = (LinearLayout)inflater.inflate(LayoutIds.route_creation_bar, null);
		panButton = (ImageButton)routeBar.findViewById(ViewIds.pan);
		panButton.setOnClickListener(new PanClickListener(this));
		panButton.setOnLongClickListener(new LabelledLongClickListener(this, "Pan Mode"));
		waypointButton = (ImageButton)routeBar.findViewById(ViewIds.alongroutewaypoint);
		waypointButton.setOnClickListener(new DropWayPointClickListener(this));
		waypointButton.setOnLongClickListener(new LabelledLongClickListener(this, "Drop Marker"));
		newRoutePointButton = (ImageButton)routeBar.findViewById(ViewIds.newroutepoint);
		newRoutePointButton.setOnClickListener(new AddPointClickListener(this));
		newRoutePointButton.setOnLongClickListener(new LabelledLongClickListener(this, "Route Mode"));
		editRouteButton = routeEditButton;
		editRouteButton.setOnClickListener(new ClearTrackClickListener(this));
		saveButton = (ImageButton)routeBar.findViewById(ViewIds.saveroute);
		saveButton.setOnClickListener(new SaveRouteClickListener(this));
		saveButton.setOnLongClickListener(new LabelledLongClickListener(this, "Save"));
		cancelButton = (ImageButton)routeBar.findViewById(ViewIds.cancelcreation);
		cancelButton.setOnClickListener(new CancelCreationClickListener(this));
		cancelButton.setOnLongClickListener(new LabelledLongClickListener(this, "Cancel"));
		movePanel = (LinearLayout)inflater.inflate(
			LayoutIds.move_point_control, null);
		movePanel.setVisibility(View.GONE);
		// Each arrow wraps its click listener in a RepeatingTouchListener; the codes passed to
		// movePoint are 1 up, 8 left, 4 right and 2 down.
		Button moveUp = (Button)movePanel.findViewById(ViewIds.row0col1);
		moveUp.setText("\u2191");
		moveUp.setOnTouchListener(new RepeatingTouchListener(new MoveUpClickListener(this)));
		Button moveLeft = (Button)movePanel.findViewById(ViewIds.row1col0);
		moveLeft.setText("\u2190");
		moveLeft.setOnTouchListener(new RepeatingTouchListener(new MoveLeftClickListener(this)));
		Button moveRight = (Button)movePanel.findViewById(ViewIds.row1col2);
		moveRight.setText("\u2192");
		moveRight.setOnTouchListener(new RepeatingTouchListener(new MoveRightClickListener(this)));
		Button moveDown = (Button)movePanel.findViewById(ViewIds.row2col1);
		moveDown.setText("\u2193");
		moveDown.setOnTouchListener(new RepeatingTouchListener(new MoveDownClickListener(this)));
		// applyMode sets the visibility of editRouteButton and centerButton, so it must come after
		// both are assigned.
		setMovePanelVisible(false);
		applyMode(MODE_NONE);
		track = null;
	}

	/**
	 * Records the target kind, subscribes this editor to bubble taps and moves the bubble to the
	 * given coordinates in the viewport.
	 */
	private void beginPlacement(MapViewport viewport, float x, float y,
		int pointType) {
		editTarget = pointType;
		callbacks.setListener(this);
		callbacks.moveTo(viewport, x, y);
	}

	private void setMovePanelVisible(boolean visible) {
		if(!visible) {
			movePanel.setVisibility(View.GONE);
		}
		else {
			movePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on the UI thread after a save. It closes progress dialog 3, then shows message dialog 1
	 * with either the error or a success text; only the success dialog carries
	 * saveSuccessListener, which clears the dirty flag.
	 */
	final void onSaveResult(int mode, boolean failed, String msg, TrackRecord newRoute, TrackPainter trackDraw) {
		try {
			activity.dismissDialog(3);
		}
		catch(Exception ignore) {
		}
		if(failed) {
			// A null message becomes an empty string so the dialog gets a non-null body.
			if(msg == null) {
				msg = "";
			} else {
				msg = "" + msg;
			}
			activity.showMessageDialog("Error", msg, null);
			activity.showDialog(1);
		} else {
			// isNew is taken before route is replaced, so the first save of a new route still gets
			// the Route Manager hint even though route is set just after.
			boolean isNew = (route == null);
			// A null newRoute leaves the previous record in place.
			if(newRoute != null) {
				route = newRoute;
			}
			if(isNew) {
				msg = "You can access the saved route any time from \"Route Manager\" -> \"Routes\"";
			} else {
				msg = "Edited track was saved successfully.";
			}
			activity.
				   showMessageDialog("Save successful.", msg, saveSuccessListener);
			activity.showDialog(1);
		}
	}

	/**
	 * Retitles the selected way point; an empty or null name shows an error in dialog 1 and does
	 * not dismiss input dialog 4, so the user can retry.
	 */
	void renameWayPoint(String text) {
		if (text == null || text.equals("")) {
			activity.showMessageDialog("Empty name.", "Please enter a valid point name/description.", null);
			activity.showDialog(1);
		}
		else {
			// Any exception, from the dismissal or from the track, skips the remaining steps
			// silently, so the edit is then not marked dirty.
			try {
				activity.dismissDialog(4);
				track.setTitle(wayPointIndex, text);
				markDirty();
			}
			catch(Exception ignore) {
			}
		}
	}

	/**
	 * Maps the way point menu index: 0 Rename, 1 Delete, 2 Move; 3 (Cancel) and any other value do
	 * nothing.
	 */
	void dispatchRouteAction(int which) {
		switch(which) {
			case 0:
				showRenameDialog();
				break;
			case 1:
				deleteWayPoint();
				break;
			case 2:
				showMoveControls();
				break;
			default:
				break;
		}
	}

	/**
	 * Same validation as renameWayPoint, but sets the label of the route point at routePointIndex.
	 */
	void renameRoutePoint(String text) {
		if(text == null || text.equals("")) {
			activity.showMessageDialog("Empty name.", "Please enter a valid point name/description.", null);
			activity.showDialog(1);
		}
		else {
			try {
				activity.dismissDialog(4);
				track.setLabel(routePointIndex, text);
				markDirty();
			}
			catch(Exception ignore) {
			}
		}
	}

	/**
	 * Draws a named marker at the pending screen position captured by promptWayPointName; the name
	 * must be non-empty.
	 */
	void addWayPoint(String text) {
		if(text == null || text.equals("")) {
			activity.showMessageDialog("Empty name.", "Please enter a valid point name/description.", null);
			activity.showDialog(1);
		}
		else {
			try {
				activity.dismissDialog(4);
				track.drawMarker(pendingX, pendingY, text);
				markDirty();
				mapView.invalidate();
			}
			catch(Exception ignore) {
			}
		}
	}

	/**
	 * saveTask is set up before its thread starts. The result comes back through
	 * onOperationComplete, and the wait dialog 3 stays up until onSaveResult dismisses it.
	 */
	void saveRoute(String name) {
		// Empty names are rejected here, both typed ones and any taken from an existing route by
		// promptRouteName.
		if(name == null || name.equals("")) {
			activity.showMessageDialog("Empty name.", "Please enter a valid route name.", null);
			activity.showDialog(1);
		}
		else {
			try {
				activity.dismissDialog(4);
			}
			catch(Exception ignore) {
			}
			// A new TrackOperation is made for each save, bound to the current track, the stored
			// record (null for a first save) and the name.
			saveTask = new TrackOperation(TrackOperation.OPERATION_SAVE, this);
			saveTask.setup(track, route, name);
			activity.
				   showProgress("Saving.", "Please wait while we save edited route ...");
			// The progress dialog is shown on the UI thread before the thread starts, so even a
			// fast completion, posted back to the UI thread, finds it open to dismiss.
			activity.showDialog(3);
			Thread t = new Thread(saveTask);
			t.start();
		}
	}

	/**
	 * Matches the chosen index against the ids recorded by showPointMenu, so optional entries
	 * shift the later ones; e.g. with only the prior-midway entry present, the ids run Rename 0,
	 * Delete 1, Move 2, prior 3, Cancel 4, and 4 matches no branch, so Cancel does nothing.
	 */
	final void  dispatchPointAction(int which) {
		if(which == renameItemId) {
			showRenameRoutePointDialog();
		}
		else if(which == deleteItemId) {
			insertPointBefore();
		}
		else if(which == moveItemId) {
			showMoveControlsForPoint();
		}
		else if(which == addBeforeItemId) {
			insertPointAfter();
		}
		else if(which == addAfterItemId) {
			removeRoutePoint();
		}
	}

	/**
	 * Enters MODE_NEW_POINT, which shows the center and edit buttons; the map is redrawn only when
	 * the mode actually changed.
	 */
	final void startAddingPoint() {
			int prevMode = getMode();
			applyMode(MODE_NEW_POINT);
			if (prevMode != MODE_NEW_POINT) {
				mapView.invalidate();
			}
		}

	/**
	 * Shifts the selected point by a direction code (1 up, 2 down, 4 right, 8 left) with step 2 at
	 * the current zoom; an editTarget of 2 or -1 moves nothing.
	 */
	final void movePoint(int direction) {
			int mapZoom = mapView.getMapDrawContext().getZoom();
			if(editTarget == 0) {
				// Move the selected route point.
				track.drawSegment(routePointIndex, direction, 2, mapZoom);
				markDirty();
				mapView.invalidate();
			}
			else if(editTarget == 1) {
				// Move the selected way point.
				track.drawLine(wayPointIndex, direction, 2, mapZoom);
				markDirty();
				mapView.invalidate();
			}
		}

		/**
		 * Appends a route point at the map center, named Start when the track is empty and
		 * otherwise Marker plus the count of existing points; e.g. with 3 points, num is 2 and the
		 * name is Marker 3.
		 */
		final void addPointAtCenter() {
			// Add new point.
			Point center = mapView.getMapCenter();
			// x is taken from center.y and y from center.x, and the stored last point is compared
			// in the same order below.
			float x = (float)center.y;
			float y = (float)center.x;
			FloatList xs = track.getXs();
			String name;
			int count = xs.count();
			// num stays -1 for an empty track, which selects the name Start.
			int num = -1;
			if(count > 0) {
				num = count - 1;
				float lastx = xs.getAt(num);
				float lasty = track.getYs().getAt(num);
				// Ignore the request if the new position is too close
				// to the previous point.
				boolean tooClose = GeoMath.samePosition(lasty, lastx, y, x);
				if(tooClose) {
					return;
				}
			}
			if (num == -1) {
				name = "Start";
			} else {
				name = "Marker " + (num + 1);
			}
			track.drawLabelAt(x, y, name);
			markDirty();
			mapView.invalidate();
		}

	/**
	 * Clears the whole drawing and marks the session dirty, even if the track was already empty.
	 */
	final void clearTrack() {
		track.clearCanvas();
		markDirty();
		mapView.invalidate();
	}

	final void saveRouteClicked() {
			promptRouteName();
		}

	final void cancelCreation() {
		confirmExit();
	}

	/**
	 * Lists the way point actions in dialog 7; their order must match the indices in
	 * dispatchRouteAction.
	 */
	private void showRouteMenu() {
		String [] items = {
			"Rename", "Delete", "Move", "Cancel"
		};
		activity.showListDialog(items, "Select Action",
			 onRenameMenuItem);
		activity.showDialog(7);
	}

	/**
	 * Prefills the rename prompt with the way point's current name; nothing opens if there is no
	 * way point at wayPointIndex.
	 */
	private void showRenameDialog() {
		Waypoint pt = track.getEdgeAt(wayPointIndex);
		if(pt != null) {
			String name = pt.getName();
			activity.showInputDialog(2, "Ok", "Cancel", "",
				"Way Point name/desc",
				"Please enter Way Point name/description.", name,
				onRenamePointListener, null, null);
			activity.showDialog(4);
		}
	}

	private void deleteWayPoint() {
		try {
			track.setAlpha(wayPointIndex);
			markDirty();
			mapView.invalidate();
		}
		catch(Exception ignore) {
		}
	}

	private void showMoveControls() {
		setMovePanelVisible(true);
	}

	/**
	 * Builds the route point menu and records each entry's position in the ItemId fields; the two
	 * midway entries appear only when track.isVisible or track.isSelected holds for the point.
	 */
	private void showPointMenu() {
		// Resetting every id to -1 first keeps an id from an earlier menu from matching an entry
		// that is now left out.
		renameItemId = -1;
		deleteItemId = -1;
		moveItemId = -1;
		addBeforeItemId = -1;
		addAfterItemId = -1;
		cancelItemId = -1;
		Vector m = new Vector();
		int id = 0;
		renameItemId = id;
		m.addElement("Rename");
		++id;
		deleteItemId = id;
		m.addElement("Delete");
		++id;
		moveItemId = id;
		m.addElement("Move");
		++id;
		if(track.isVisible(routePointIndex)) {
			addBeforeItemId = id;
			m.addElement("Add Point Midway Prior");
			++id;
		}
		if(track.isSelected(routePointIndex)) {
			addAfterItemId = id;
			m.addElement("Add Point Midway After");
			++id;
		}
		cancelItemId = id;
		m.addElement("Cancel");
		++id;
		// Copies the Vector into a String array for showListDialog.
		String[] menu = new String[m.size()];
		for(int i = 0, n = menu.length; i < n; i++) {
			String menuItem = (String)m.elementAt(i);
			menu[i] = menuItem;
		}
		activity.showListDialog(menu, "Select Action",
			onPointMenuItem);
		activity.showDialog(7);
	}

	/**
	 * Unlike the way point prompt, this one always opens, with an empty default when the point has
	 * no edge entry.
	 */
	private void showRenameRoutePointDialog() {
		Waypoint pt = track.getEdge(routePointIndex);
		String name;
		if(pt != null) {
			name = pt.getName();
		}
		else {
			name = "";
		}
		activity.showInputDialog(2, "Ok", "Cancel", "",
			"Route point name/desc",
			"Please enter route point name/description.", name,
			onRoutePointRenameListener, null, null);
		activity.showDialog(4);
	}

	private void insertPointBefore() {
		try {
			track.setHeight(routePointIndex);
			markDirty();
			mapView.invalidate();
		}
		catch(Exception ignore) {
		}
	}

	private void showMoveControlsForPoint() {
		setMovePanelVisible(true);
	}

	private void insertPointAfter() {
		try {
			track.setColor(routePointIndex);
			markDirty();
			mapView.invalidate();
		}
		catch(Exception ignore) {
		}
	}

	private void removeRoutePoint() {
		try {
			track.setWidth(routePointIndex);
			markDirty();
			mapView.invalidate();
		}
		catch(Exception ignore) {
		}
	}

	final void resetMode() {
		applyMode(MODE_NONE);
			mapView.invalidate();
		}

	/**
	 * Offers to drop a way point at the map center: the bubble shows a question, its target kind
	 * becomes 2, and the mode returns to none; the actual drop waits for a bubble tap.
	 */
	final void dropWayPoint() {
		MapViewport v = mapView.getMapDrawContext();
		Point p = mapView.getMapCenter();
		float x = (float)p.y;
		float y = (float)p.x;
		callbacks.setText("Drop way point?");
		beginPlacement(v, x, y, 2);
		applyMode(MODE_NONE);
	}

	/**
	 * Captures the bubble's screen position before prompting, because the name arrives later
	 * through addWayPoint, which draws at the stored position.
	 */
	private void promptWayPointName() {
		callbacks.getScreenPosition(lastTapPosition);
		pendingX = lastTapPosition[0];
		pendingY = lastTapPosition[1];
		activity.showDeleteDialog("Way point name/desc", "Please enter way point name/description.", "", onWayPointNameListener, null);
		activity.showDialog(4);
	}

	/**
	 * A route never saved asks for a name; an existing one saves at once under the name from
	 * route.pop().
	 */
	private void promptRouteName() {
		if(route == null) {
			activity.showDeleteDialog("Enter name", "Please enter route name.", "", onRouteNameListener, null);
			activity.showDialog(4);
		}
		else {
			// Use the existing route name.
			String name = route.pop();
			saveRoute(name);
		}
	}

	/**
	 * Hides every editing control and detaches the track from the map; isEditing is then false,
	 * and beginEditing must run again before track-based actions.
	 */
	final void closeEditor() {
		setRouteBarVisibility(View.GONE);
		callbacks.setVisibility(View.GONE);
		centerButton.setVisibility(View.GONE);
		editRouteButton.setVisibility(View.GONE);
		setMovePanelVisible(false);
		track = null;
		mapView.setTrackRecording(false, (TrackPainter)null);
		mapView.invalidate();
	}

	/**
	 * MODE_NONE and MODE_NEW_WAY_POINT hide the center and edit buttons; MODE_NEW_POINT shows
	 * them.
	 */
	final static int MODE_NONE = 0;

	final static int MODE_NEW_POINT = 1;

	final static int MODE_NEW_WAY_POINT = 2;

	/**
	 * Hides the bubble, then opens the follow-up for editTarget: the way point menu for 1, the
	 * route point menu for 0, the name prompt for 2; nothing follows once the editor is closed.
	 */
	@Override
	public void onBubbleClick() {
		callbacks.setVisibility(View.GONE);
		if(track != null) {
			if(editTarget == 1) {
				showRouteMenu();
			}
			else if(editTarget == 0) {
				showPointMenu();
			}
			else if(editTarget == 2) {
				promptWayPointName();
			}
		}
	}

	public void setRouteBarVisibility(int visibility) {
		routeBar.setVisibility(visibility);
	}

	// TrackOperationListener interface.
	@Override
	public void onOperationComplete( final int operation,
		final boolean error, final String errorMessage, final TrackRecord newRoute,
		final TrackPainter trackDraw) {
		// Called from the save thread; the result is copied into a SaveResultRunnable and handled
		// on the UI thread, since onSaveResult touches dialogs and views.
		activity.runOnUiThread(new SaveResultRunnable(this, operation, error, errorMessage, newRoute, trackDraw));
	}

	public void beginEditing(TrackRecord route, TrackPainter trackDraw) {
		setRouteBarVisibility(View.VISIBLE);
		applyMode(MODE_NONE);
		// Only when both are null does a new model start, smoothed when edge text is on. Any other
		// combination uses the given pair as is.
		if((route == null) && (trackDraw == null)) {
			this.route = null;
			boolean edgeText = AppSettings.getInstance().isEdgeTextEnabled();
			track = new RouteTrackModel(edgeText);
		}
		else {
			this.route = route;
			track = trackDraw;
		}
		// The map starts drawing the chosen track, and isEditing is true from here on.
		mapView.setTrackRecording(true, track);
	}

	public void setCallbacks(Bubble callbacks) {
		this.callbacks = callbacks;
	}
	
	/**
	 * Places the center button 40 px right of the box's center, centered vertically; e.g. a box of
	 * 0..400 by 0..600 and a 60x30 button give left 240 and top 285.
	 */
	void layoutCenterButton(boolean changed, int left, int top, 
		int right, int bottom) {
		if(centerButton != null) {
			int childWidth = centerButton.getMeasuredWidth();
			int childHeight = centerButton.getMeasuredHeight();
			int centerX = (left + right) / 2;
			int centerY = (top + bottom) / 2;
			int x = centerX + 40;
			int y = centerY - (childHeight / 2);
			centerButton.layout(x, y, x + childWidth, y + childHeight);
		}
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Selects a way point and moves the bubble to its longitude and latitude with target 1; an
	 * index with no way point changes only wayPointIndex.
	 */
	public void selectWayPoint(int which) {
		wayPointIndex = which;
		Waypoint pt = track.getEdgeAt(wayPointIndex);
		if(pt != null) {
			String name = pt.getName();
			callbacks.setText(name);
			float px = pt.getLongitude();
			float py = pt.getLatitude();
			MapViewport vp = mapView.getMapDrawContext();
			beginPlacement(vp, px, py, 1);
		}
	}

	public View getRouteBar() {
		return routeBar;
	}

	/**
	 * Selects a route point and moves the bubble to its coordinates with target 0; a point without
	 * an edge entry shows a generic tap hint. The index must be valid in the track's lists.
	 */
	public void selectRoutePoint(int index) {
			// Track point selected.
		    routePointIndex = index;
		    Waypoint pt = track.getEdge(routePointIndex);
		    if(pt != null) {
		        String name = pt.getName();
				callbacks.setText(name);
			}
		    else {
		        callbacks.setText("Tap to edit >");
			}
		    float px = track.getXs().getAt(index);
		    float py = track.getYs().getAt(index);
		    MapViewport vp = mapView.getMapDrawContext();
		    beginPlacement(vp, px, py, 0);
	}

	public View getMovePanel() {
		return movePanel;
	}

	public boolean isEditing() {
		return (track != null);
	}

	/**
	 * Asks before closing; only the Yes answer, through ExitConfirmListener, ends the session.
	 */
	public void confirmExit() {
		activity.showYesNo("Exit Route Editing?",
				"This will finish your route editing session. Please make sure that you've saved route before selecting 'Yes'. Continue?",
				exitListener, null);
		activity.showDialog(2);
	}

	/**
	 * Every mode change also hides the move panel, so an open move control closes when the user
	 * switches tools.
	 */
	private void applyMode(int mode) {
		this.mode = mode;
		if((mode == MODE_NONE) || (mode == MODE_NEW_WAY_POINT)) {
			editRouteButton.setVisibility(View.GONE);
			centerButton.setVisibility(View.GONE);
		}
		else {
			editRouteButton.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.VISIBLE);
		}
		setMovePanelVisible(false);
	}
}
