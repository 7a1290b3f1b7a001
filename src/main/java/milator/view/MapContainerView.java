/*
 * Builds the map screen as a relative layout: a MapView fills it, and zoom controls, an optional
 * opacity slider, info bubbles, the route assist bar, route arrows and the route editor are
 * stacked over it using sibling IDs. GPS, orientation, route and POI search callbacks are each
 * wrapped in a small Runnable and replayed through runOnUiThread, so the view work they trigger
 * always runs on the UI thread. The autoRotationSuspended flag is shared state: POI browsing sets
 * it, while route loading and map toggling clear it. While it is set, route status text is dropped
 * and applyMapPosition passes false for both MapView flags. locationTracker is non-null only while
 * a GPS fix is in progress.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.Vector;

import milator.assist.AssistRouteSource;
import milator.geo.Point;
import milator.geo.PointProvider;
import milator.overlay.MapViewport;
import milator.overlay.TileBitmapProvider;
import milator.overlay.TileProvider;
import milator.poi.PoiVisitor;
import milator.poi.SearchTask;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.AppSettings;
import milator.storage.BaseMapUtils;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.TrackRecord;
import milator.tracker.GpsFixer;
import milator.tracker.NavigationSink;
import milator.tracker.RouteAssistanceService;
import milator.tracker.TrackListener;
import milator.tracker.TrackManager;
import milator.tracker.TrackPainter;
import milator.util.IntPair;

/**
 * The MapContainerView places the map view and
 * the routing controls in a relative layout.
 */
@SuppressWarnings("all")
public class MapContainerView extends RelativeLayout
   implements SeekBar.OnSeekBarChangeListener, PoiVisitor, TrackListener,
   					NavigationSink, RouteAssistListener, SpeedBearingDisplay {

	/**
	 * Shown in locatingView when startLocating begins a fix.
	 */
	private static String locatingText = "LOCATING...";
	private static String noSignalText = "NO SIGNAL...";
	private static String foundText =    "FOUND YOU!!";
	
	/**
	 * Package visible so the helper Runnables and arrow listeners in this package can drive the
	 * map directly.
	 */
	MapView mapView = null;
	String locationName = null;
	/**
	 * Non-null only while a fix runs; startLocating uses it as a guard, and LocationUpdateTask or
	 * stopLocating set it back to null.
	 */
	GpsFixer locationTracker =null;
	
	/**
	 * Wired in the constructor: prevListener goes to the right arrow of the route controls and
	 * nextListener to the left arrow.
	 */
	private ArrowListener prevListener = new PrevClickListener(this);
	private ArrowListener nextListener = new NextClickListener(this);
	/**
	 * Receives the text typed in the POI search dialog and forwards it to startPoiSearch.
	 */
	StringCallback searchCallback = new SearchCallback(this);
	
	/**
	 * Set when the user steps through POIs on the assist bar. It keeps route status updates from
	 * overwriting the POI name and keeps auto rotation off until onRouteLoaded or onMapToggle
	 * clears it.
	 */
	private boolean autoRotationSuspended = false;
	
	/**
	 * Created lazily by createOpacitySeekBar and left null when canLocate rejects the map; whether
	 * it is null is passed to MapView.initialize.
	 */
	private SeekBar opacitySeekBar = null;
	
	private TextView distBearingView;
	private TextView latLonView;
	/**
	 * Package visible so LocationUpdateTask can hide it when a fix ends.
	 */
	TextView locatingView;

	private RouteAssistBar myLocButtonHelper;
	private TextView speedBearingView;
	private TextView waypointHelpView;

	private BidirControls routeControls;
	private LinearLayout routeControlsView;
	private Button newPointButton;

	private RouteEditor routeEditingController;

	private Bubble bubbleViewController;
	private View bubbleView;

	/**
	 * Views are added in dependency order, because each RelativeLayout rule refers to a sibling by
	 * the ID already set on it. The map gets ID 1, the zoom controls ID 2, and every later view
	 * takes the next value of nextId. The map data is loaded only at the end, once it is known
	 * whether the opacity slider exists, since loadLocation reads that.
	 */
	MapContainerView(Context activityContext, String mapName) {
		super(activityContext);
		locationName = mapName;

		final int kFillParent = LayoutParams.FILL_PARENT;
	    final int kWrapContent = LayoutParams.WRAP_CONTENT;
 
		// The map fills the whole layout, and every other child is drawn over it.
		MapView map = new MapView(activityContext, this);
		map.setId(1);
		mapView = map;
		addView(map, new RelativeLayout.LayoutParams(kFillParent, kFillParent));

		RelativeLayout.LayoutParams zoomLayoutParams =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ZoomControls zoomView = new ZoomControls(activityContext);
		zoomView.setId(2);
		ZoomClickListener zoomOutListener = 
			new ZoomClickListener(false, map);
		zoomView.setOnZoomInClickListener(
				new ZoomClickListener(true, map));
		zoomView.setOnZoomOutClickListener(zoomOutListener);
		addView(zoomView, zoomLayoutParams);
		
		// IDs 1 and 2 are already taken, so the remaining children are numbered from 3; when no
		// seek bar is made, the count simply skips it.
		int nextId = 3;
		SeekBar seeker =
			createOpacitySeekBar(activityContext, locationName);
		
		if (null != seeker) {
		    // Sizes scale with screen density: at a density of 2.0 the slider is 300 pixels wide
		    // and gets an extra 74 pixels of bottom margin above the zoom controls.
		    final int opacitySeekBarWidth = (int) (DeviceInfo.getDensity()*150.0F);
			RelativeLayout.LayoutParams seekerLayoutParams =
				new RelativeLayout.LayoutParams(opacitySeekBarWidth,
					kWrapContent);
			seekerLayoutParams.addRule(RelativeLayout.ABOVE, zoomView.getId());
			seekerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			seekerLayoutParams.bottomMargin += (int) (DeviceInfo.getDensity() * 37F); 			
			seeker.setId(nextId++);
			addView(seeker, seekerLayoutParams);
		}
		
		// The distance and bearing bubble is centered at the top; the lat/lon bubble and the
		// assist bar stack below it.
		RelativeLayout.LayoutParams centerParams =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		centerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LayoutInflater vi = (LayoutInflater) activityContext
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TextView bubbleView =
		    (TextView)vi.inflate(LayoutIds.dist_bearing, null);
		this.distBearingView = bubbleView;
		bubbleView.setId(nextId++);
		bubbleView.setVisibility(View.GONE);
		addView(bubbleView, centerParams);
		
		bubbleView =
		    (TextView)vi.inflate(LayoutIds.lat_lon_layer, null);
		this.latLonView = bubbleView;
		bubbleView.setId(nextId++);
		bubbleView.setVisibility(View.GONE);
	    RelativeLayout.LayoutParams bubbleLayout =
	        new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
	    bubbleLayout.addRule(RelativeLayout.BELOW, distBearingView.getId());
	    addView(bubbleView, bubbleLayout);
					
	    RelativeLayout.LayoutParams pinLayout =
            new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
        pinLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        // The locating banner sits at the top right and stays hidden until startLocating shows it.
        bubbleView = (TextView) vi.inflate(LayoutIds.map_locating, null);
        locatingView = bubbleView; 
        bubbleView.setId(nextId++);
        bubbleView.setVisibility(View.GONE);
        addView(bubbleView, pinLayout);
		
		// The assist bar reports prev, next and map-toggle presses back to this view as its
		// RouteAssistListener. It also owns the my-location and ETA buttons placed just below it.
		RouteAssistBar mapHelpBar =
			myLocButtonHelper =
			new RouteAssistBar(activityContext);
		View mapHelpBarView = mapHelpBar.getBarView();
		mapHelpBarView.setId(nextId++);
		mapHelpBar.setBarVisibility(View.GONE);
		mapHelpBar.setListener(this);
		RelativeLayout.LayoutParams mapHelpLayout =
			new RelativeLayout.LayoutParams(kFillParent, kWrapContent);
		mapHelpLayout.addRule(RelativeLayout.BELOW, latLonView.getId());
		addView(mapHelpBarView, mapHelpLayout);

	
		// Layout for my location button.
		ImageButton myLocButton = new ImageButton(activityContext);
		myLocButton.setImageResource(R.drawable.mylocation);
		myLocButton.setBackgroundColor(0x00000000); // no bkgnd color.
		myLocButton.setId(nextId++);
		myLocButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams pos = new RelativeLayout.LayoutParams(
        		kWrapContent, kWrapContent);
        pos.addRule(RelativeLayout.BELOW, mapHelpBarView.getId());
        pos.addRule(RelativeLayout.ALIGN_RIGHT, mapHelpBarView.getId());
        addView(myLocButton, pos);
        mapHelpBar.setMapButton(myLocButton);
        
		// Speed and bearing feedback sits under the my-location button, right-aligned with the
		// bar; updateSpeedBearingView toggles it.
		speedBearingView = (TextView)vi.inflate(LayoutIds.speed_bearing_feedback, null);
		speedBearingView.setId(nextId++);
		speedBearingView.setVisibility(View.GONE);
		 	 
		RelativeLayout.LayoutParams mapRel =
			new RelativeLayout.LayoutParams(
		       kWrapContent, kWrapContent);
		mapRel.addRule(RelativeLayout.ALIGN_RIGHT, mapHelpBarView.getId());
		mapRel.addRule(RelativeLayout.BELOW, myLocButton.getId());
		addView(speedBearingView, mapRel);

		// The ETA button sits under the bar's left edge, opposite the my-location button on the
		// right.
		Button etaView = new Button(activityContext);
		etaView.setId(nextId++);
		etaView.setTypeface(Typeface.DEFAULT_BOLD);
		etaView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams etaParams =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		etaParams.addRule(RelativeLayout.BELOW, mapHelpBarView.getId());
		etaParams.addRule(RelativeLayout.ALIGN_LEFT, mapHelpBarView.getId());
		addView(etaView, etaParams);
		mapHelpBar.setEtaButton(etaView);

		RelativeLayout.LayoutParams infoLayout =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		infoLayout.addRule(RelativeLayout.BELOW, mapHelpBarView.getId());
		infoLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Waypoint help is centered under the bar and toggled by showHelp and hideHelp.
		waypointHelpView = (TextView) vi.inflate(LayoutIds.waypoint_help, null);
		waypointHelpView.setId(nextId++);
		waypointHelpView.setVisibility(View.GONE);
		addView(waypointHelpView, infoLayout);

		// Add the route controls.
		routeControls = new BidirControls(activityContext);
		routeControlsView = routeControls.getLayout();
		routeControlsView.setId(nextId++);
		RelativeLayout.LayoutParams routeLayout =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		routeLayout.addRule(RelativeLayout.BELOW, waypointHelpView.getId());
		routeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		routeControls.setVisibility(View.GONE);
		routeControls.setRightListener(prevListener);
		routeControls.setLeftListener(nextListener);
		addView(routeControlsView, routeLayout);

		// The new point button gets no placement rules; while it is visible, onLayout lets the
		// route editor position it.
		newPointButton = new Button(activityContext);
		newPointButton.setText("<== New point");
		newPointButton.setTypeface(Typeface.DEFAULT_BOLD);
		newPointButton.setId(nextId++);
		newPointButton.setBackgroundResource(R.drawable.route_newpt_delpt_selector);
		addView(newPointButton, new RelativeLayout.LayoutParams(
				kWrapContent, kWrapContent));
		newPointButton.setVisibility(View.GONE);

		Button deletePointButton = new Button(activityContext);
		deletePointButton.setText("Delete Last");
		deletePointButton.setTypeface(Typeface.DEFAULT_BOLD);
		deletePointButton.setId(nextId++);

		// The route editor owns both point buttons and supplies its own bar and move panel, which
		// are stacked below the route arrows.
		routeEditingController = new RouteEditor((ActivityWithBuiltInDialogs) activityContext,
			map, newPointButton, deletePointButton);
		
		View routeEditorBar = routeEditingController.getRouteBar();
		routeEditorBar.setVisibility(View.GONE);
		routeEditorBar.setId(nextId++);
		RelativeLayout.LayoutParams routeEditBarLayout =
			new RelativeLayout.LayoutParams(kFillParent, kWrapContent);
		routeEditBarLayout.addRule(RelativeLayout.BELOW,
				routeControlsView.getId());
		routeEditBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		mapView.setRouteEditingController(routeEditingController);

		addView(routeEditorBar, routeEditBarLayout);

		// The move panel stacks under the editor bar, and the delete button shares that row on the
		// right.
		View movePanel = routeEditingController.getMovePanel();
		movePanel.setVisibility(View.GONE);
		movePanel.setId(nextId++);

		RelativeLayout.LayoutParams movePanelLayout =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		movePanelLayout.addRule(RelativeLayout.BELOW, routeEditorBar.getId());
		movePanelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		addView(movePanel, movePanelLayout);

		// Delete button below the route editor bar, on the right.
		RelativeLayout.LayoutParams deleteBtnLayout =
			new RelativeLayout.LayoutParams(kWrapContent, kWrapContent);
		deleteBtnLayout.addRule(RelativeLayout.BELOW,
				routeEditorBar.getId());
		deleteBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(deletePointButton, deleteBtnLayout);
		// Add the bubble.
		bubbleViewController = new Bubble(activityContext, map);
		this.bubbleView = bubbleViewController.getView();
		this.bubbleView.setId(nextId++);
		this.bubbleView.setTag(new IntPair(-1, -1));
		addView(this.bubbleView, new RelativeLayout.LayoutParams(kWrapContent, kWrapContent));		
		bubbleViewController.setVisibility(View.GONE);
		mapView.setBubbleViewController(bubbleViewController);
		
		routeEditingController.setCallbacks(bubbleViewController);

		// Runs after createOpacitySeekBar so that MapView.initialize sees whether the slider
		// exists.
		loadLocation(locationName);
	}	

	/**
	 * Returns null when canLocate rejects the map. Otherwise it returns the single slider, created
	 * once with a range of 0 to 255 and starting at MapView.ballSize; its changes reach the map
	 * through onProgressChanged.
	 */
	private SeekBar createOpacitySeekBar(Context activityContext,
			String mapLocation) {
		if (!canLocate(mapLocation)) {
			return null;
		}
		if (opacitySeekBar == null) {
			opacitySeekBar = new SeekBar(activityContext);
			opacitySeekBar.setOnSeekBarChangeListener(this);
			opacitySeekBar.setMax(255);
			opacitySeekBar.setProgress(MapView.ballSize);
		}
		return opacitySeekBar;	
	}

	/**
	 * Forwards the values to MapView with both flags true unless auto rotation is suspended, then
	 * requests a redraw.
	 */
	void applyMapPosition(float bearing, float velocity, float altitude) {
		mapView.onLocationChanged(velocity, bearing, altitude,
				!autoRotationSuspended,
				!autoRotationSuspended);
		mapView.invalidate();  
	
	}

	/**
	 * index is not used. While auto rotation is suspended the call is dropped, so the bar keeps
	 * the POI name written by onPrevious or onNext.
	 */
	final void updateRouteAssistance(int index, String text, String error, long eta) {
		if (!autoRotationSuspended) {
			myLocButtonHelper.setTopText(text, error);
			myLocButtonHelper.setEta(eta);
		}
	}

	// Runs on the UI thread.
	void showSearchResult(boolean error, String text,  
			WaypointCollection result) {
	    // The context must be a TrackNavigatorActivity, whose trackView lists the results.
	    TrackNavigatorActivity activityContext =
	        (TrackNavigatorActivity) getContext();
		// Dialog 0 is the progress dialog from startPoiSearch; dismissDialog throws if that dialog
		// was never shown, so the failure is ignored.
		try {
			activityContext.dismissDialog(0);
		}catch (Exception e) {
		}
		
		// An error shows message dialog 1, and a null result without an error only closes the
		// progress dialog. An empty list leaves search mode off but still opens the track list.
		if (error) {
			activityContext.showMessageDialog("Search Error.",
					"Search error: " + text,
					(DialogInterface.OnClickListener) null);
			activityContext.showDialog(1);
		} else if (result != null) {
			if (result.size() > 0) {
				mapView.setSearchViewMode(true);
				mapView.getPoiDrawInfo().configure(result, -1, (short) 2);
			}

			try {
				activityContext.dismissDialog(4 /* the POI search dialog */);
			} catch (Exception e) {
			}
			TrackNavigatorView trackView =  activityContext.trackView;
			MapViewport dc = mapView.getMapDrawContext();
			View featureView = trackView.showTrackList(
					mapView.getPoiDrawInfo(), dc, false);
			// When the returned view's tag is set, it holds the ID of the child view to show.
			Integer viewId = (Integer) featureView.getTag();
			if (null != viewId) {
				trackView.showChildView(viewId.intValue()); 
			}
		}
	}
	
	/**
	 * Resolves a base map through BaseMapUtils: the name gives an index and flags, which select
	 * both the map info and the tile store. The state is reset before the new map is initialized,
	 * and locationName is recorded last.
	 */
	private void showCachedLocation(String newBaseName) {
		final int indexId =
			BaseMapUtils.getBaseMapIndex(newBaseName);
		String baseName =
			BaseMapUtils.getBaseMapName(indexId);

		mapView.resetState();

		Context context = getContext();
		final int flags =
			BaseMapUtils.getBaseMapGlFlag(newBaseName);
		Resort resort =
			BaseMapUtils.getMapInfo(indexId, flags);
		TileProvider store =
			BaseMapUtils.createBaseMapStore(indexId, flags, context);
		mapView.initialize(resort, store, opacitySeekBar != null);
		mapView.setMapInfo(newBaseName, baseName);
		locationName = newBaseName;
	}


	/**
	 * A null or empty query only shows message dialog 1. Otherwise a SearchTask, given this view
	 * as its PoiVisitor, runs on a new thread around the map center while progress dialog 0 is
	 * shown.
	 */
	void startPoiSearch(String searchString) {
		ActivityWithBuiltInDialogs activityContext =
		    (ActivityWithBuiltInDialogs) getContext();
		if (null == searchString || searchString.equals("")) {
			activityContext.showMessageDialog("Empty Query.",
				"Please enter a valid feature name to search.",
				(DialogInterface.OnClickListener) null);
			activityContext.showDialog(1); 
		} else {
			// Search around the current map center.
			Point mapCenter = mapView.getMapDrawContext()
				.getProjection().getPoint();
			// These hold the x and y of the projection's center point.
			float halfWidth = (float) mapCenter.getX();
			float halfHeight = (float) mapCenter.getY();
			SearchTask task = new SearchTask(this, halfWidth, halfHeight,
								searchString);
			activityContext.showTaskProgress("Searching POIs",
				"Searching for " + searchString + "...", task);
			activityContext.showDialog(0); 
			new Thread(task).start();	
		}
	}

	/**
	 * Shows each route arrow only when MapView reports a POI on that side for argument -1.
	 */
	final void updateNavButtons() {
		if (!mapView.hasPrevPoi(-1)) {
			routeControls.setLeftVisible(false);
		} else {
			routeControls.setLeftVisible(true);
		}
		if (!mapView.hasNextPoi(-1)) {
			routeControls.setRightVisible(false);
		} else {
			routeControls.setRightVisible(true);
		}
	}

	/**
	 * Asks the activity's track view to rebuild its day list; the context must be a
	 * TrackNavigatorActivity.
	 */
	private void refreshTrackView() {

		TrackNavigatorActivity activityContext =
		    (TrackNavigatorActivity) getContext();
		TrackNavigatorView trackView = activityContext.trackView;

		trackView.refreshDayList();
	}

	/**
	 * Acts once per suspension: it confirms the assist bar and turns MapView auto rotation off.
	 * Later calls do nothing until the flag is cleared.
	 */
	private void suspendAutoRotation() {
		if (!autoRotationSuspended) {
			autoRotationSuspended = true;
			myLocButtonHelper.onConfirm();
			mapView.setupAutoRotation(false);
		}
	}

	/**
	 * Uses the same arrow logic as updateNavButtons, but for the assist bar with argument 3.
	 */
	private void updateMyLocButtons() {
		if (!mapView.hasPrevPoi(3)) {
			myLocButtonHelper.setPrevVisible(false);
		} else {
			myLocButtonHelper.setPrevVisible(true);
		}
		if (!mapView.hasNextPoi(3)) {
			myLocButtonHelper.setNextVisible(false);
		} else {
			myLocButtonHelper.setNextVisible(true);
		}
	}

	/**
	 * -1 means no current route point, so nothing is selected and the buttons are left as they
	 * are.
	 */
	private void setCurrentPoi(int id) {
		if (id != -1) {
			mapView.selectPoiAt(id, 3);
			updateMyLocButtons();		
		}
	}
	
	/**
	 * Returns null before the map exists; otherwise MapView resolves the screen point, with true
	 * as its third argument.
	 */
	public PointProvider findPoi(int tx, int ty) {
		PointProvider p = (mapView != null) ?
			mapView.getMapPoint(tx, ty, true) : null;				
		return p;
	}

	/**
	 * Does nothing while a fix is already running; otherwise it shows the locating banner and
	 * starts a GpsFixer that has this view as its listener.
	 */
	public void startLocating() {
		if (locationTracker == null) {
			locatingView.setVisibility(View.VISIBLE);
			locatingView.setText(locatingText);
			locationTracker =
				new GpsFixer(this,
							getContext());
			locationTracker.runFix();
		}
	}
	
	/**
	 * Bearing is cut toward zero to two decimals: 123.4567 becomes 12345 hundredths, shown as
	 * 123.45, and -1.239 shows as -1.23. When the view is not visible, speed and bearing are
	 * ignored, so NaN is allowed.
	 */
	public void updateSpeedBearingView(
			double speed, double bearing, boolean visible) {
        if (!visible) {
            speedBearingView.setVisibility(View.GONE);
        } else {
    		speedBearingView.setVisibility(View.VISIBLE);
    		AppSettings settings =
    			AppSettings.getInstance();
    		bearing = (((long)(bearing*100))/100.0);
    		String speedBearingText =
    			(float) bearing + "\u00b0, " + 
    			settings.formatSpeedNumber(speed) + " " + 
    			settings.getSpeedUnitName();  
    		speedBearingView.setText(speedBearingText);
        }
	}

	/**
	 * runOnUiThread makes sure applyMapPosition runs on the UI thread, carried there by an
	 * OrientationUpdateTask.
	 */
	@Override
	public void onPosition(float x, float y, float z) {
		( (Activity) getContext()).runOnUiThread(
			new OrientationUpdateTask(this, x, y, z));
	}

	/**
	 * Route notifications are replayed on the UI thread through RouteUpdateTask and end in
	 * updateRouteAssistance.
	 */
	@Override
	public void onNotification(int index, String label,
			String error, long eta) {
		( (Activity) getContext()).runOnUiThread(
			new RouteUpdateTask(this, index, label, error, eta));
	}

	/**
	 * Null locations are ignored; a bubble is requested only while the assist bar's map button is
	 * hidden.
	 */
	public void updateMyLocation(Location loc) {
		if (loc != null) {
			boolean needsBubble = ! myLocButtonHelper.isMapButtonVisible(); 
			mapView.setLocation(loc, needsBubble);
			mapView.invalidate();
		}
	}

	/**
	 * Posts the fix outcome as a LocationUpdateTask, which centers the map or shows an error and
	 * then ends the locating state.
	 */
	@Override
	public void onStatusChanged(Location loc, String extra) {
		final ActivityWithBuiltInDialogs activityContext =
		    (ActivityWithBuiltInDialogs) getContext();
		activityContext.runOnUiThread( new LocationUpdateTask(
		    this, loc, activityContext, extra));
	}

	/**
	 * The boolean is not passed on; LocationRunnable applies the location on the UI thread.
	 */
	@Override
	public void onLocationUpdate(Location loc, boolean arg1) {	
		((Activity) getContext()).runOnUiThread(
				new LocationRunnable(this, loc));
	}
	
	/**
	 * Base map names take the BaseMapUtils path. Any other name is loaded from MapStore, with
	 * tiles read from the store's default directory for that map. Both paths reset state,
	 * initialize the map, set its info and record locationName.
	 */
	void loadLocation(String newBaseName) {
		if (BaseMapUtils.isBaseMapName(newBaseName)) {
			showCachedLocation(newBaseName);
		} else {
			MapStore store = MapStore.getInstance();
			String baseName = (String) store.getMetadata(newBaseName).name;
			mapView.resetState();
			Context c = getContext();
			Resort resort = store.loadMapData(newBaseName);
			String mapDirectory =
				store.getDefaultDir(newBaseName); 
			TileBitmapProvider tileBitmapStore =
			    new TileBitmapProvider(c, mapDirectory, null);
			mapView.initialize(resort, tileBitmapStore, opacitySeekBar != null);
			mapView.setMapInfo(newBaseName, baseName);
			locationName = newBaseName;
		}
	}

	/**
	 * Ends POI browsing and selects the route from index 0. When a location is available, it seeds
	 * the bar text, current POI and marker from the last values held by RouteAssistanceService. It
	 * then shows the bar and turns auto rotation on.
	 */
	void onRouteLoaded(AssistRouteSource source, boolean locationAvailable) {
		autoRotationSuspended = false;
		mapView.setSelectedRoute(source, 0);

		if (locationAvailable) {
			int routeId = RouteAssistanceService.getRouteIndex();
			updateRouteAssistance(routeId,
					RouteAssistanceService.getStatusTitle(),
					RouteAssistanceService.getStatusText(),
					RouteAssistanceService.getLastTimestamp());
			
			if (routeId != -1) {
				setCurrentPoi(routeId);				
			}

			Location loc = RouteAssistanceService.getLastLocation(); 
			if (loc != null) {
				updateMyLocation(loc);
			}
		}

		showMyLocButton();

		mapView.setupAutoRotation(true);
	}

	/**
	 * Hands the track and its painter to the route editor to start editing.
	 */
	public void forwardRouteEvent(TrackRecord track,
			TrackPainter painter) {
		routeEditingController.beginEditing(track, painter);
	}

	//
	// ============ MapOverlay Handling.
	//

	public void addMapOverlay(RouteListener overlay) {	
		if (mapView != null) {
			mapView.addOverlay(overlay);
		}
	}

	//
	// ============ MapOverlay View Controller Handling.
	//

	public void addOverlayView(WaypointListener controller,
			RelativeLayout.LayoutParams layout) {

		// The controller must also be a View, since it is added as a child here after MapView
		// registers it.
		mapView.addOverlayViewController(controller);
		addView((View) controller, layout);
	}
	
	@Override
	public void accept(boolean hasError, String text,
		WaypointCollection list) {
	    // Indexing uses the map's minimum zoom and happens on the calling thread before the
	    // hand-off; errors and null lists skip it.
	    if (!hasError && list != null) {
	    	WaypointManager.applyIndex(list,
	    			mapView.getMapViewParams().getMinZoom());
	    }
	    
		final ActivityWithBuiltInDialogs activityContext =
		    (ActivityWithBuiltInDialogs) getContext();
		// Results reach showSearchResult on the UI thread through SearchResultTask.
		activityContext.runOnUiThread(
				new SearchResultTask(this, hasError, text, list));
	}	
										   
	/**
	 * The child view is removed only when MapView reports that it removed the controller; that
	 * same flag is returned.
	 */
	public boolean removeOverlayView(WaypointListener controller) {
		boolean updatedViewHierarchy = mapView
				.removeOverlayViewController(controller);
		if (updatedViewHierarchy) {
			removeView((View) controller);
		}
		return updatedViewHierarchy;
	}

	/**
	 * The map is paused even when no fix is running. Any running fix is ended, then the center,
	 * waypoints, POIs, search, route controls and help are cleared, and the track view and
	 * overlays are refreshed.
	 */
	public void stopLocating() {
		mapView.pause();
		if (locationTracker != null) {
			locationTracker.execute();
			locatingView.setVisibility(View.GONE);
			locationTracker = null;
		}
		mapView.clearMapCenter();
		mapView.clearWayPoints();
		mapView.hidePois();
		mapView.clearSearch();
		hideRouteControls();
		hideHelp();			
				
		refreshTrackView();		
		mapView.refreshOverlays();
		mapView.invalidate();
	}

	/**
	 * True for a non-base map or a GL base map, and only when the moveAlt setting is not -1; this
	 * decides whether the opacity slider is created.
	 */
	boolean canLocate(String mapLocation) {
		return ((!BaseMapUtils.isBaseMapName(mapLocation) ||
				BaseMapUtils.isGlBaseMapName(mapLocation)) &&
				(AppSettings.getInstance().getMoveAlt() != -1));
	}

	/**
	 * Returns false before the map exists.
	 */
	public boolean hasMapOverlay(RouteListener myOverlay) {
		return (mapView != null) ?
			mapView.containsOverlay(myOverlay) : false;
	}

	/**
	 * Turns map selection on together with the waypoint help text; hideHelp undoes both.
	 */
	public void showHelp() {
		mapView.enableSelection();	
		waypointHelpView.setVisibility(View.VISIBLE);
	}

	public void attachOverlay(RouteListener o) {	
		if (mapView != null) {
			mapView.addOverlay(o);
		}
	}

	public void hideHelp() {
		mapView.disableSelection();
		waypointHelpView.setVisibility(View.GONE);
	}

	/**
	 * The overlay argument is unused, and the whole map is redrawn.
	 */
	public void invalidateOverlay(RouteListener overlay) {
		if (mapView != null) {
			mapView.invalidate();
		}
	}
	/**
	 * Arrow visibility is recomputed each time the controls are shown.
	 */
	public void showRouteControls() {
		routeControls.setVisibility(View.VISIBLE);
		updateNavButtons();
	}

	public void hideRouteControls() {
		routeControls.setVisibility(View.GONE);			
	}

	/**
	 * Clears any previous search and opens dialog 4, whose entered text goes through
	 * searchCallback to startPoiSearch.
	 */
	public void showPoiSearchDialog() {
		mapView.clearSearch();
		ActivityWithBuiltInDialogs activityContext =
		    (ActivityWithBuiltInDialogs) getContext();
		activityContext.showDeleteDialog(
				"Search POIs",
				"Please enter POI to search" +
				" below e.g. trail, lake etc.",
				null, searchCallback, null);
		activityContext.showDialog(
				4);
	}

	public TextView getDistBearingView() {
		return distBearingView;
	}
	
	public TextView getLatLonView() {
        return latLonView;
    }

	public MapnameActionCallback getMyLocButtonHelper() {
		return myLocButtonHelper;
	}

	//
	// ============ RouteAssistListener callbacks ===========
	//

	@Override
	public void onPrevious() {
		// Browsing suspends auto rotation first, so route updates do not replace the POI name
		// written to the bar. A null POI leaves the text unchanged.
		suspendAutoRotation();
		Waypoint poi = mapView.selectPrevPoi(3);
		if (poi != null) {
			// Set the name
			String name = poi.getName();
			myLocButtonHelper.setTopText(name, "");
		}
		updateMyLocButtons();}

	@Override
	public void onNext() {
		// Mirrors onPrevious, stepping to the next POI for argument 3.
		suspendAutoRotation();			
		Waypoint poi = mapView.selectNextPoi(3);
		if (poi != null) {
			// Set the name
			String name = poi.getName();
			myLocButtonHelper.setTopText(name, "");
		}
		updateMyLocButtons();
	}

	@Override
	public void onMapToggle() {
		// When auto following, the bar is canceled and the marker moves to TrackManager's last
		// location. Otherwise browsing ends, rotation resumes, and the bar, current POI and map
		// position are reloaded from RouteAssistanceService.
		if (TrackManager.isAutoFollowing()) {
			myLocButtonHelper.onCancel();
			Location loc = TrackManager.getLastLocation(); 
			if (loc != null) {
				updateMyLocation(loc);
			}
		} else {
			autoRotationSuspended = false;
			mapView.setupAutoRotation(true);
			myLocButtonHelper.onCancel();
			int routeId = RouteAssistanceService.getRouteIndex();
			updateRouteAssistance(routeId,
					RouteAssistanceService.getStatusTitle(),
					RouteAssistanceService.getStatusText(),
					RouteAssistanceService.getLastTimestamp());
			if (routeId != -1) {
				setCurrentPoi(routeId);				
			}

			Location loc = RouteAssistanceService.getLastLocation(); 
			if (loc != null) {
				applyMapPosition((float) loc.getLongitude(),
						(float) loc.getLatitude(),
						loc.getSpeed());	
			}
		}
	}

	public void showMyLocButton() {
		myLocButtonHelper.setBarVisibility(View.VISIBLE);
		updateMyLocButtons();
	}

	public void hideMyLocButton() {
	    myLocButtonHelper.setBarVisibility(View.GONE);
	 }

	/**
	 * Undoes the route setup: hides speed feedback, drops the selected route with index -1, hides
	 * and cancels the assist bar, stops rotation, clears the center and redraws.
	 */
	void resetMapState() {
		updateSpeedBearingView(Double.NaN, Double.NaN, false);
		mapView.setSelectedRoute((AssistRouteSource)null, -1);
		hideMyLocButton();
		myLocButtonHelper.onCancel();
		mapView.setupAutoRotation(false);
		mapView.clearMapCenter();
		mapView.invalidate();
	}

	public boolean canEditRoute() {
		return routeEditingController.isEditing();
	}

	/**
	 * Returns true when the press was handled, either because MapView cleared a selection or
	 * because route editing asked to confirm exit; false lets the caller handle it.
	 */
	public boolean handleBackPressed() {
    	if (!mapView.clearSelections()) {
    		if (canEditRoute()) {
    			routeEditingController.confirmExit();
			} else {
				return false;
    		}	
    	}
    	return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Invoke the default behavior
		// of the relative layout.
		super.onLayout(changed, left, top, right, bottom);

		// The bubble counts only when it is not GONE, and a missing controller list counts as
		// zero.
		final boolean hasBubble = (null != bubbleViewController) &&
			(bubbleViewController.getVisibility() != View.GONE);
		final Vector overlayViews = mapView.getOverlayViewControllers();
		final int overlayCount =
			(null != overlayViews) ? overlayViews.size() : 0;
		final boolean hasLayoutClients = (overlayCount > 0);

		final MapViewport mapContext =  mapView.getMapDrawContext();
		
		// The draw context needs the new bounds only when the bubble or an overlay controller
		// positions itself from it.
		if (hasLayoutClients || hasBubble) {
			// Pass the new bounds to the draw context.
			mapContext.setBounds(left, top, right, bottom);
		}
		
		if (hasBubble) {
			bubbleViewController.layoutAt(mapContext);
		}
		// Anchor the new point button while it is shown.
		if (newPointButton.getVisibility() != View.GONE) {
			routeEditingController.layoutCenterButton(changed,
					left, top, right, bottom);
		}

		// Let the registered overlay view controllers lay out,
		// in reverse list order.
		if (hasLayoutClients) {
			for (int jIndex = overlayCount - 1; jIndex >= 0; --jIndex) {
				WaypointListener controller =
					(WaypointListener) overlayViews.elementAt(jIndex);
				controller.onViewportChanged(changed, left, top, right, bottom);
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, 
			boolean fromUser) {
		// Only user drags change opacity, so progress set from code never reaches the map.
		if (fromUser) {
			// Inform the MapView.
			mapView.setOpacity(progress);
		}
	}
	
	/**
	 * Touch start and stop need no handling, because progress alone drives opacity.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
	}
}
