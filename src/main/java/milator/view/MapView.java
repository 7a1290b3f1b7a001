/*
 * Draws an interactive tile map and routes the user's touches, keys and GPS fixes into it. A
 * MapViewport holds the map state: centre, zoom, bounds, rotation, scale and the current-position
 * marker. A MapTool created in initialize draws tiles and layers into that viewport and hit-tests
 * points against it. onDraw rotates and scales the canvas about the viewport centre, and incoming
 * touch events get the inverse transform first, so gesture code works in unrotated map space.
 * Waypoint and POI loads run on a background thread and return through onLoaded on the UI thread.
 * A Timer-driven PositionTracker animates a ball over the map between start and stop. initialize
 * must run before any drawing or touch handling, because resetState leaves the viewport and
 * provider null.
 */
package milator.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.Vector;

import milator.c.Tabs;
import milator.geo.Point;
import milator.geo.PointProvider;
import milator.overlay.Anchor;
import milator.overlay.Cursor2;
import milator.overlay.MapTool;
import milator.overlay.MapViewport;
import milator.overlay.MarkerOverlay;
import milator.overlay.MercPoint;
import milator.overlay.Navigator;
import milator.overlay.NavigationListener;
import milator.overlay.PositionTracker;
import milator.overlay.SpiralTable;
import milator.overlay.TileListener;
import milator.overlay.TileProvider;
import milator.poi.LoadListener;
import milator.poi.MapLoadTask;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.assist.AssistRouteSource;
import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.TrackSource;
import milator.tracker.HeadingTracker;
import milator.tracker.Track;
import milator.tracker.TrackManager;
import milator.tracker.TrackPainter;

public class MapView extends View implements
  TileListener,
  NavigationListener,
  LoadListener
{

  /**
   * ARGB colour that onDraw passes to mapProvider when it draws the unique track.
   */
  private static int mColor = 0xff330000;
  /**
   * Static scratch rectangle, shared by every instance; updateMapSize uses it to map the view
   * rectangle through the inverse matrix.
   */
  private static RectF tmpRect = new RectF();

  /**
   * Period of the animation timer scheduled in start, in milliseconds; 20 ms gives 50 ticks per
   * second.
   */
  private static int ballIntervalMs = 20;
  /**
   * start places ballPosition at (-120, -120) until the first onPositionText call moves it.
   */
  private static int ballOffset = -120;
  
  /**
   * Shared, lazily created matrix that getRotationMatrix resets and rebuilds on every call; a
   * caller must finish using it before the next call.
   */
  private static Matrix tmpMatrix = null;
  private static float [] tmpPoint = new float[2];
  /**
   * Passed to mapProvider.setMode when the opacity layer is first created; setOpacity later sends
   * other values through the same call.
   */
  public static int ballSize = 192;
  
  /**
   * Route configured into the navigator with mode 3; onDraw draws it and handleOverlayTap
   * hit-tests it.
   */
  private AssistRouteSource selectedRoute = null;

  /**
   * Map description that supplies centre, zoom limits and the area test used by findCurrentPoi;
   * set by initialize and replaced by loadMapParams.
   */
  Resort mapViewParams;

  /**
   * Both handlers share one MapGestureListener and are fed in turn from onTouchEvent.
   */
  GestureDetector gestureDetector;
  ScaleGestureHandler touchController;
  /**
   * Null until initialize; every drawing and hit-test path goes through it.
   */
  MapTool mapProvider;
  MapViewport mapDrawContext;

  private Track uniqueTrack;

  // true while the position animation is running
  private boolean started = false;

  /**
   * Decoded once, in the first start call, and kept across later starts.
   */
  Bitmap ballBitmap = null;

  Timer updateTimer = null;
  /**
   * Written by the animation worker through onPositionText and read by onDraw while started is
   * true.
   */
  private MercPoint ballPosition = null;
  private String overlayText = null;

  private PositionTracker autoScrollTask = null;
  /**
   * Created lazily by getPoiDrawInfo; hasNextPoi, hasPrevPoi and onDraw read the field directly,
   * so asking them does not create it.
   */
  private Navigator poiDrawInfo = null;
  private AppSettings settings;

  /**
   * While searchMode is set, onDraw draws only the search results and skips POIs and waypoints,
   * and a tap in search mode stops handleOverlayTap before the waypoint and POI tests.
   */
  private boolean searchMode;
  private boolean waypointsVisible;
  private boolean poisVisible;
  /**
   * Compared with the name of a cached POI collection to decide whether it can be reused.
   */
  private String mapName;
  private String viewName;
  private HeadingTracker headingCalculator = null;
  private MapnameActionCallback rotationListener = null;
  /**
   * Scratch arrays reused on every call, so the coordinate helpers allocate nothing per event;
   * tmpIntPoint receives the two-value hit result from mapProvider.
   */
  private float [] tmpPoint2 = new float[2];
  private int [] tmpIntPoint = new int[2];
  private boolean trackRecording = false;
  private TrackPainter recordingTrack = null;
  private Bubble bubbleViewController = null;
  private RouteEditor routeEditingController = null;
  /**
   * RouteListener overlays in insertion order; taps go to the last-added one first, drawing goes
   * to the first-added one first.
   */
  private Vector overlays = null;
  private float [] tmpPoint3 = new float[2];
  /**
   * Receives speed and bearing on every location update, whether or not the map rotates.
   */
  private SpeedBearingDisplay container;

  public MapView(Context context, SpeedBearingDisplay container)
  {
    // init must run before resetState, because resetState calls pressState.reset and init is where
    // pressState is created.
    super(context);
    this.container = container;
    init(context);
    resetState();
  }

  /**
   * Translates a screen point to map location.
   * 
   * @param x X coordinate in screen space
   * @param y Y coordinate in screen space
   * 
   * @param viewToMap if <code>true</code>, the point is first mapped
   *        through the inverse of the current scale and rotation.
   */
  public PointProvider getMapPoint(
    int x, int y, boolean viewToMap
  ){
    // Example with scale 2, no rotation and viewport centre (200,300): the inverse scale of 0.5
    // about the centre maps the screen point (300,300) to (250,300) before projection.
    if(viewToMap){
      boolean preTransformed = (mapDrawContext.rotation != 0) || (mapDrawContext.scale != 1.0);
      if(preTransformed){
        Matrix m = getRotationMatrix(true);
        if(m != null){
          tmpPoint3[0] = x; 
          tmpPoint3[1] = y;
          m.mapPoints(tmpPoint3);
          x = (int)tmpPoint3[0];
          y = (int)tmpPoint3[1];
        }
      } 
    }
    // Projection always works in viewport coordinates, so callers pass viewToMap=false for points
    // that are already untransformed.
    return mapProvider.projectPoint(mapDrawContext, x, y);
  }

  private void updateRotationListener()
  {
    // Runs after every applyLocation, but reports to the listener only while TrackManager says
    // auto-follow is on.
    if(rotationListener != null &&
        TrackManager.isAutoFollowing())
    {
      rotationListener.onConfirm();
    }
  }
  
  /**
   * Pushes the new zoom to the bubble after zoomIn or zoomOut, and only while the bubble is
   * visible.
   */
  private void refreshBubble()
  {
    if(bubbleViewController != null &&
       bubbleViewController.getVisibility() == android.view.View.VISIBLE)
    {
      int zoom = mapDrawContext.zoom;
      bubbleViewController.setZoom(zoom);
    }
  }
  
  /**
   * Calls refresh on a visible bubble after a tap or a key move recentres the map.
   */
  private void hideBubble()
  {
    if(bubbleViewController != null &&
       bubbleViewController.getVisibility() == android.view.View.VISIBLE)
    {
      bubbleViewController.refresh();
    }
  }
  
  /**
   * If the bubble is visible it is set GONE and true is returned, so handleTouch treats that touch
   * as fully handled and does nothing else with it.
   */
  private boolean showBubble()
  {
    boolean consumed = false;
    if(bubbleViewController != null &&
       bubbleViewController.getVisibility() == android.view.View.VISIBLE)
    {
      bubbleViewController.setVisibility(android.view.View.GONE);
      consumed = true;
    }
    return consumed;
  }

  /**
   * Runs from onDraw after the built-in layers, first-added overlay first, so later overlays paint
   * over earlier ones.
   */
  private void notifyOverlays()
  {
    if(overlays != null)
    {
      int size = overlays.size();
      for(int i = 0; i < size; i++)
      {
        ((RouteListener)overlays.elementAt(i)).onRouteSelected(mapDrawContext);
      }
    }
  }

  /**
   * Created at most once; the first creation also sets the provider mode to ballSize, and
   * setOpacity does nothing until this exists.
   */
  private MapLayerHolder opacityLayer = null;
  private void initOpacityLayer()
  {
    if(opacityLayer == null)
    {
      opacityLayer = new MapLayerHolder(this);
      mapProvider.setMode(ballSize);
    }
  }

  /**
   * Changes the viewport rotation and tells every overlay view controller through
   * onWaypointRemoved.
   */
  private void setMapRotation(float degrees)
  {
    mapDrawContext.setRotation(degrees);
    notifyMapRotated();
  }

  private void init(Context c)
  {
    // One listener instance serves both the GestureDetector and the ScaleGestureHandler, so tap
    // and scale callbacks reach the same handler.
    MapGestureListener listener = new MapGestureListener(this);
    gestureDetector = new GestureDetector(listener);
    // set up key listeners
    setFocusable(true);
    setFocusableInTouchMode(true);
    setBackgroundColor(0xffc8ccd4);

    textPaint = new Paint();
    textPaint.setColor(0xffff0000);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // The default text size is kept and later used as the baseline y, so a single line of overlay
    // text sits just inside the top-left corner.
    textSize = textPaint.getTextSize();
    pressState = new Anchor();

    settings = AppSettings.getInstance();
    touchController = ScaleGestureHandler.create(c, listener);
  }

  private Anchor pressState;

  // draws the ball bitmap and the overlay text
  private float textSize;
  private Paint textPaint;
  /**
   * Called only while started is true; start sets ballPosition and overlayText before that flag
   * matters, and it loads ballBitmap.
   */
  private void drawOverlayText(Canvas c)
  {
    c.drawBitmap(ballBitmap, ballPosition.mercX, ballPosition.mercY, null);
    c.drawText(overlayText, 0, textSize, textPaint);
  }

  /**
   * Rewrites the event's coordinates in place with the inverse scale and rotation, so the gesture
   * code and hit tests see positions in the same untransformed space as the viewport bounds; when
   * there is no rotation and the scale is 1 the event is left unchanged.
   */
  private void transformEvent(MapViewport mvp, MotionEvent ev)
  {
    boolean preTransformed = (mvp.rotation != 0) || (mvp.scale != 1.0);
    if(preTransformed)
    {
      tmpPoint[0] = ev.getX();
      tmpPoint[1] = ev.getY();
      final Matrix m = getRotationMatrix(true);
      m.mapPoints(tmpPoint);
      ev.setLocation(tmpPoint[0], tmpPoint[1]);
    }
  }

  /**
   * An empty collection hides waypoints and shows message dialog 1; otherwise the navigator takes
   * the results with mode 0, the same type that pickPoint and onKey use for waypoints, and the
   * list view is opened.
   */
  private void showWayPoints(WaypointCollection results)
  {
    TrackNavigatorActivity activity = (TrackNavigatorActivity) getContext();
    if(results.size() == 0)
    {
      waypointsVisible = false;
      activity.showMessageDialog(
          "No Way Points.",
          "You have not created any Way Points.",
          (DialogInterface.OnClickListener) null
      );
      activity.showDialog(1);
    }else
    {
      waypointsVisible = true;
      Navigator drawInfo = getPoiDrawInfo();
      drawInfo.configure(
          results,
          -1,
          (short) 0
      );

      TrackNavigatorView view = activity.trackView;
      View layout = view.showTrackList(
          drawInfo,
          mapDrawContext,
          true
      );
      // the tag stores the child view ID
      Integer tag = (Integer) layout.getTag();
      if(tag != null)
      {
        int index = tag.intValue();
        view.showChildView(index);
      }
    }
  }

  // returns the currently shown waypoints if they belong to the given
  // file and are still loaded
  private WaypointCollection findPoiByName(String resultsName)
  {
    // A null resultsName matches only a collection whose name is also null. A non-null name must
    // equal the collection's name. Even a match returns null if WaypointManager no longer treats
    // that collection as current, so the caller reloads it.
    WaypointCollection result = null;
    Navigator poiDrawInfo = getPoiDrawInfo();
    WaypointCollection poiResults
        = poiDrawInfo.getReverseRoute();
    if(poiResults != null)
    {
      boolean handled = false;
      if(resultsName == null)
      {
        String filename = poiResults.getCurrentName();
        if(filename == null)
        {
          handled = true;
          result = poiResults;
        }
      }else
      {
        String filename = poiResults.getCurrentName();
        if((filename != null) &&
           filename.equals(resultsName))
        {
          handled = true;
          result = poiResults;
        }
      }
      if(handled)
      {
        WaypointManager loader =
            WaypointManager.getInstance();
        if(!loader.isCurrent(poiResults))
        {
          result = null;
        }
      }
    }
    return result;
  }

  private void onPoisLoaded(
    final int loadType,
    final String name,
    final WaypointCollection results,
    boolean isError,
    final String error
  )
  {
    // The empty check comes before the error check, so an error with no results shows the "No
    // POIs" message rather than the error text.
    if((results == null) || (results.size() ==0))
    {
      ActivityWithBuiltInDialogs trackActivity =
        (ActivityWithBuiltInDialogs) getContext();
      trackActivity.showMessageDialog(
          "No POIs.",
          "No POIs are available for the current map.",
          (DialogInterface.OnClickListener) null
      );
      trackActivity.showDialog(1);
    }else
    {
      if(isError)
      {
        poisVisible = false;
        String errorMessage =
          "Error loading POIs: " + error;
        ActivityWithBuiltInDialogs trackActivity =
          (ActivityWithBuiltInDialogs) getContext();
        trackActivity.showMessageDialog(
            "POI Load Error.",
            errorMessage,
            (DialogInterface.OnClickListener) null
        );
        trackActivity.showDialog(1);
      }else
      {
        poisVisible = true;
        // May switch mapViewParams to the map the POIs belong to, before the navigator is
        // configured with mode 1.
        loadMapParams(results.getCurrentName());
        Navigator drawInfo = getPoiDrawInfo();

        drawInfo.configure(
            results,
            -1,
            (short) 1
        );
        TrackNavigatorActivity activity =
          (TrackNavigatorActivity) getContext();

        final TrackNavigatorView view = activity.trackView;
        View layout =
          view.getWaypointListView(results);

        // the tag stores the child view ID
        Integer tag = (Integer) layout.getTag();
        if(tag != null)
        {
          int index = tag.intValue();
          view.showChildView(index);
        }
        // Brings the POI tab forward; the second argument is passed as false.
        activity.selectTab(
            Tabs.POI,
            false
        );
      }
    }
  }

  final void onWayPointsLoaded(
    final int loadType,
    final String name,
    final WaypointCollection results,
    boolean isError,
    final String error
  )
  {
    // Runs on the UI thread from ScreenUpdateRunnable. It first dismisses progress dialog 0, the
    // one the load methods show. Any exception while dismissing is swallowed so the result is
    // still handled.
    boolean processed = false;
    try{
      Context context = getContext();
      ActivityWithBuiltInDialogs
        baseActivity =
          (ActivityWithBuiltInDialogs) context;
      baseActivity.dismissDialog(0);
    }catch(Exception ex) { }
    // load type 3 is a POI load
    if(loadType == 3)
    {
      processed = true;
      onPoisLoaded(
        loadType,
        name,
        results,
        isError,
        error
      );
    }
    if(!processed)
    {
      // An error on a waypoint load hides waypoints and shows message dialog 1; a success goes to
      // showWayPoints, which handles the empty case.
      if(isError)
      {
        waypointsVisible = false;
        String errorMessage =
          "Error loading Waypoints: " + error;
        ActivityWithBuiltInDialogs trackActivity =
          (ActivityWithBuiltInDialogs) getContext();
        trackActivity.showMessageDialog(
            "Waypoints load Error",
            errorMessage,
            (DialogInterface.OnClickListener) null
        );
        trackActivity.showDialog(1);
      }else
        showWayPoints(results);
    }
  }

  // called from the loader thread, results are handled on the UI thread
  @Override
  public void onLoaded(
    int loadType,
    String name,
    WaypointCollection results,
    boolean isError,
    String error
  )
  {
    ((Activity) getContext()).runOnUiThread(
      new ScreenUpdateRunnable(this, loadType, name, results, isError, error)
    );
  }

  /**
   * Offers a tap to each tap target in a fixed priority order and stops at the first that handles
   * it. The order is: overlays, the recording track, the selected assist route, the unique track's
   * index handles, the current-position marker, search results, waypoints, then POIs. Example: if
   * the tap hits both an overlay and a waypoint, only the overlay reacts.
   */
  private boolean handleOverlayTap(
    final int x, final int y
  )
  {
    boolean result = false;
    if(overlays != null && overlays.size() > 0)
    {
      if(dispatchTap(x, y))
        result = true;
    }

    if(!result && trackRecording &&
       (recordingTrack != null))
    {
      final int []coords = tmpIntPoint;
      // coords[0] receives a kind (0 for a route point, 1 for a waypoint, as handleRouteTap reads
      // it) and coords[1] a node index, with -1 meaning no hit.
      mapProvider.moveTracker(mapDrawContext, recordingTrack, x, y, coords); 
      int nodeIndex = coords[1];
      if(nodeIndex != -1)
      {
        // recording track is selected, and hit-tested
        // successfully.
        result = true;
        handleRouteTap(coords[0], nodeIndex);
      }
    }
    // handle the assist track touching
    if(!result && (selectedRoute != null))
    {
      final int []coords = this.tmpIntPoint;
      // The same two-value result as for the recording track; a hit moves the navigator position
      // to that node.
      mapProvider.dragTracker(mapDrawContext, selectedRoute, x, y, coords); 
      int nodeIndex = coords[1];
      if(nodeIndex != -1)
      {
        result = true;
        Navigator poiDrawInfo = getPoiDrawInfo();
        poiDrawInfo.setPosition(coords[0], nodeIndex);
        invalidate();
      }
    }
    if(!result && (uniqueTrack != null) && uniqueTrack.hasIndex())
    {
      WaypointCollection index = uniqueTrack.getIndex();
      final int handleIndex =
        mapProvider.pickHandle(mapDrawContext, index, x, y);
      if(handleIndex != -1)
      {
        Navigator drawInfo = getPoiDrawInfo();
        drawInfo.setEndIndex(handleIndex);
        invalidate();
        result = true;
      }
    }

    // secondary is the current-position marker set by onLocationChanged or setCurrentLocation;
    // tapping it locks the navigator.
    if(!result && (mapDrawContext.secondary != null))
    {
      if(mapProvider.contains(mapDrawContext, x, y))
      {
        getPoiDrawInfo().setLocked(true);
        invalidate();
        result = true;
      }
    }
    if(!result && searchMode)
    {
      int index = mapProvider.pickPoint(
          mapDrawContext, poiDrawInfo,
          2,
          x, y
        );
      if(index != -1)
      {
        poiDrawInfo.setSideIndex(index);
        invalidate();
      }
      // In search mode the tap counts as handled even when no result was hit, so waypoint and POI
      // picking is never reached.
      result = true; 
    }
    
    if(!result && waypointsVisible)
    {
      int index = mapProvider.pickPoint(
          mapDrawContext, poiDrawInfo,
          0,
          x, y
        );
      if(index != -1)
      {
        poiDrawInfo.setDirectIndex(index);
        invalidate();
        result = true;
      }
    }
    if(!result && poisVisible)
    {
      int index = mapProvider.pickPoint(
          mapDrawContext, poiDrawInfo,
          1,
          x, y
        );
      if(index != -1)
      {
        poiDrawInfo.setPrimaryIndex(index);
        invalidate();
        result = true;
      }
    }
    return result;
  }

  // offers the tap to the overlays, topmost first
  private final boolean dispatchTap(int x, int y)
  {
    if(overlays != null)
    {
      // Iterates from the last-added overlay down and stops at the first whose onRouteHit returns
      // true.
      for(int i = overlays.size() - 1; i >= 0; i--)
      {
        if(((RouteListener)overlays.elementAt(i)).onRouteHit(mapDrawContext, x, y))
        {
          invalidate();
          return true;
        }
      }
    }
    return false;
  }

  private void handleRouteTap(int index, int tag)
  {
    // Does nothing without an editor or with tag -1; kind 0 selects a route point, kind 1 a
    // waypoint, and any other kind is ignored.
    if(routeEditingController != null)
    {
      if(tag != -1)
      {
        if(index == 0)
        {
          // find the route point at the specified index
          routeEditingController.selectRoutePoint(tag);
        }else if(index == 1)
        {
          routeEditingController.selectWayPoint(tag);
        }
      }
    }
  }

  private boolean applyLocation(PointProvider p)
  {
    // Always returns true. postInvalidate is used so the redraw request is valid from any thread.
    mapDrawContext.setProjection(p);
    updateRotationListener();
    postInvalidate();
    return true;
  }

  // used by MapGestureListener
  boolean handleMapTap(
    float x, float y, boolean snap
  )
  {
    // Snaps the tap to a map point through the provider, recentres on it, refreshes a visible
    // bubble and notifies the view controllers with true.
    final PointProvider p =
      mapProvider.snapPoint(mapDrawContext, (int)x, (int)y);
    boolean result = applyLocation(p);
    hideBubble();
    notifyOverlayViewControllers(true);
    return result;
  }
  
  // used by MapGestureListener; returns true if the tap was consumed
  boolean handleTouch(MotionEvent ev)
  {
    // A visible bubble takes the whole touch. In selection mode the tap goes to
    // handleSelectionTap. Otherwise handleOverlayTap runs only when some tappable layer is active.
    // The navigator position is cleared, and true returned, only when that call reports no hit and
    // a position is set.
    boolean result = true;
    boolean consumed = showBubble();
    if(!consumed)
    {
      if(pressState.dirty)
      {
        handleSelectionTap((int)ev.getX(), (int)ev.getY(), pressState, true);
      }else if(!(
          poisVisible || waypointsVisible ||
          searchMode || (mapDrawContext.secondary != null) ||
          (selectedRoute != null) || trackRecording ||
          ((uniqueTrack != null) && uniqueTrack.hasIndex()) ||
          (overlays != null)
         ) || handleOverlayTap((int)ev.getX(), (int)ev.getY()) ||
         (poiDrawInfo == null) || !poiDrawInfo.isPositionSet())
      {
        result = false;
      }else
      {
        poiDrawInfo.clearPosition();
        invalidate();
      }
    }
    return result;
  }

  // the first tap marks a point, a second tap near it confirms it
  private void handleSelectionTap(
    int x1, int y1, Anchor pressState, boolean valid)
  {
    // State 0 records the first tap and redraws so the mark appears; state 1 treats the tap as
    // confirmation.
    if(pressState.state == 0)
    {
      pressState.state = 1;
      pressState.col = x1;
      pressState.row = y1;
      invalidate();
    }else if(pressState.state == 1)
    {
      // If valid is set to true, the final location will
      // be considered only if it is within a threshold
      // distance from the previous coordinates.
      if(valid)
      {
        // When valid is true, the second tap must lie within 50 px of the first on both axes.
        // Example: a first tap at (100,100) and a second at (140,160) gives dY=60, so the
        // selection is cleared instead.
        int dX = Math.abs(x1 - pressState.col);
        int dY = Math.abs(y1 - pressState.row);
        if((dX > 50) || (dY > 50))
        {
          clearTapSelection();
          return;
        }
      }
      // The first tap's position is projected, not the confirming one, and selection mode ends
      // before the loading view opens at that map point.
      PointProvider p1 =
        mapProvider.projectPoint(
          mapDrawContext,
          pressState.col,
          pressState.row
        );
      Point p = p1.getPoint();
      final double x = p.getX();
      final double y = p.getY();
      disableSelection();

      TrackNavigatorActivity activity =
        (TrackNavigatorActivity) getContext();

      TrackNavigatorView view =
        activity.trackView;
      view.showTrackOverlayLoading((float)x, (float)y);
    }
  }

  public void selectPoiAt(int index, int type){
    Navigator poiDrawInfo = getPoiDrawInfo();
    Cursor2 cursor = null;
    // Type 3 uses the route cursor set up by setSelectedRoute; every other type uses the
    // navigator's linked cursor.
    if(type == 3){
      cursor = poiDrawInfo.getCursor(type);
    }else{
      cursor = poiDrawInfo.getLinkedCursor();
    }
    WaypointCollection route = cursor.getRoute();
    // Nothing changes when the cursor has no route or the route has no waypoint at index;
    // otherwise the cursor is moved and the map recentred there.
    if(route != null){
      Waypoint wp = route.waypointAt(index);
      if(wp != null){
        cursor.setIndex(index);
        cursor.setSegment(index);
        final double lat = wp.getLatitude();
        final double lon = wp.getLongitude();
        Point p = new Point(lat, lon);
        mapDrawContext.setProjection(p);
        invalidate();
      }
    }
  }

  float [] tmpPoint4 = new float[2];
  public void convertToScreen(
    int col, int row, int zoom,
    int [] output
  ){
    // Converts the map position to viewport pixels, then applies the forward scale and rotation,
    // so the output matches where onDraw put that spot on the transformed canvas.
    MapViewport.toScreenCoords(
      mapDrawContext, col, row,
      zoom, output
    );
    Matrix matrix = getRotationMatrix(false);
    tmpPoint4[0] = output[0];
    tmpPoint4[1] = output[1];
    if(matrix != null){
      matrix.mapPoints(tmpPoint4);
      output[0] = (int)tmpPoint4[0];
      output[1] = (int)tmpPoint4[1];
    }
  }

  /**
   * Maps a point through the inverse of the current
   * scaling and rotation.
   * 
   * @param x X coordinate
   * @param y Y coordinate
   * @param result The mapped point.
   */
  public void toViewPoint(
    int x, int y, int [] result
  ){
    // The inverse of getRotationMatrix is used only when a rotation or scale is in effect;
    // otherwise the point is copied unchanged.
    final boolean change =
      (mapDrawContext.rotation != 0) ||
      (mapDrawContext.scale != 1.0);
    if(change){
      tmpPoint2[0] = x;
      tmpPoint2[1] = y;
      final Matrix m = getRotationMatrix(true);
      m.mapPoints(tmpPoint2);
      result[0] = (int)tmpPoint2[0];
      result[1] = (int)tmpPoint2[1];
    }else{
      result[0] = x;
      result[1] = y;
    }
  }

  @Override
  public void onPosition(PointProvider p) {
    // Moves the centre only; no redraw is requested here.
    mapDrawContext.setProjection(p);
  }

  @Override
  public void onTileChanged(int col, int row, int zoom) {
    // Any tile change redraws the whole view; postInvalidate keeps this valid whichever thread
    // reports it.
    postInvalidate();
  }

  private boolean clearPoiSelection(){
    boolean result = false;
    // Reads the field directly, so nothing is created when no navigator exists yet.
    if((poiDrawInfo != null) && poiDrawInfo.isPositionSet()){
      poiDrawInfo.clearPosition();
      invalidate();
      result = true;
    }
    return result;
  }

  private boolean clearTapSelection()
  {
    boolean result = false;
    // Only a pending first tap in selection mode counts; returning state to 0 discards it while
    // selection mode stays on.
    if(pressState.dirty &&
       (pressState.state == 1)
    ){
      pressState.state = 0;
      invalidate();
      result = true;
    }
    return result;
  }

  private WaypointCollection findCurrentPoi(){
    WaypointCollection routes = null;
    Navigator drawInfo = getPoiDrawInfo();
    // The cached main route is reused only if it is named for the current map, WaypointManager
    // still treats it as current, and the map centre lies inside mapViewParams; failing any test
    // makes searchPois load afresh.
    routes = drawInfo.getMainRoute();
    if(routes != null){
      // check if these are same POIs
      String path = routes.getCurrentName();
      if(!path.equals(mapName)){
        routes = null;
      }else{
        WaypointManager loader =
          WaypointManager.getInstance();
        if(!loader.isCurrent(routes)){
          routes = null;
        }
      }
    }
    if(routes != null){
      // POIs currently loaded, and they are for this
      // (already loaded) map.
      PointProvider mapCenter = mapDrawContext.getProjection();
      if(!mapViewParams.containsPoint(mapCenter)){
        routes = null;
      }
    }

    return routes;
  }

  boolean clearSelections(){
    // Short-circuit: a pending tap selection is cleared first, and the POI position is cleared
    // only when there was no pending tap, so one call clears at most one selection.
    boolean result =
      clearTapSelection() || clearPoiSelection();
    return result;
  }

  public void centerOnPoi(Waypoint poi, int tag){
    // Without a navigator this does nothing; no redraw is requested, so the caller must
    // invalidate.
    if(poiDrawInfo != null){
      final double lat = poi.getLatitude();
      final double lon = poi.getLongitude();
      Point p = new Point(lat, lon);
      mapDrawContext.setProjection(p);
      Cursor2 cursor = poiDrawInfo.getLinkedCursor();
      cursor.setSegment(tag);
      cursor.setIndex(tag);
    }
  }

  public Waypoint selectPrevPoi(int poiType){
    Waypoint poi = null;
    // Only works while a list mode or a selected route is active. retreat returns -1 at the start
    // of the list, and then null is returned with nothing moved.
    if(waypointsVisible || poisVisible || searchMode ||
       (selectedRoute != null)){
      Navigator poiDrawInfo = getPoiDrawInfo();
      Cursor2 cursor = null;
      if(poiType == 3){
        cursor = poiDrawInfo.getCursor(poiType);
      }else{
        cursor = poiDrawInfo.getLinkedCursor();
      }
      int index = cursor.retreat();
      if(index != -1){
        cursor.setSegment(index);
        WaypointCollection route = cursor.getRoute();
        poi = route.waypointAt(index);
        double lat = poi.getLatitude();
        double lon = poi.getLongitude();
        Point p = new Point(lat, lon);
        mapDrawContext.setProjection(p);
        invalidate();
      }
    }
    return poi;
  }

  public Waypoint selectNextPoi(int poiType){
    Waypoint poi = null;
    // Mirror of selectPrevPoi, using advance; at the end of the list it returns null and nothing
    // moves.
    if(waypointsVisible || poisVisible || searchMode ||
       (selectedRoute != null)){
      Navigator poiDrawInfo = getPoiDrawInfo();
      Cursor2 cursor = null;
      if(poiType == 3){
        cursor = poiDrawInfo.getCursor(poiType);
      }else{
        cursor = poiDrawInfo.getLinkedCursor();
      }
      int index = cursor.advance();
      if(index != -1){
        cursor.setSegment(index);
        WaypointCollection route = cursor.getRoute();
        poi = route.waypointAt(index);
        double lat = poi.getLatitude();
        double lon = poi.getLongitude();
        Point p = new Point(lat, lon);
        mapDrawContext.setProjection(p);
        invalidate();
      }
    }
    return poi;
  }
	
  public void setLocation(Location location, boolean flag) {
    // A null fix is ignored; otherwise force is always true, and flag decides whether the map
    // recentres.
    if(location != null){
      final double speed = location.getSpeed();
      final double lat = location.getLatitude();
      final double lon = location.getLongitude();
      // this also sets the position.
      onLocationChanged(lat, lon, speed, true, flag);
    }
  }
	
  public void onLocationChanged(
  	final double latitude,
  	final double longitude,
  	final double speed,
  	final boolean force,
  	final boolean adjustZoom
  )
  {
    // The heading comes from successive positions fed to the calculator. The speed and bearing
    // view is updated on every fix before any rotation decision.
    AppSettings settings = AppSettings.getInstance();
    boolean manualControl = settings.isCdFlag();
    Point position = new Point(latitude, longitude);
    HeadingTracker calculator = getHeadingCalculator();
    float rotation =
        calculator.computeHeading(
        	((float)latitude),
        	((float)longitude)
        );
    // update the view now, regardless whether the heading
    // was provided or not...
    container.updateSpeedBearingView(
    	speed,
    	rotation,
    	true
    );
    // The map turns to the negated heading only when the heading is above zero, force is set and
    // the cd flag is off; a heading of exactly 0 leaves the previous rotation in place.
    if((rotation > 0.0) && force && !manualControl){
      setMapRotation(
          -rotation
      );
    }
    // The position marker always follows the fix, but the centre moves only when adjustZoom is
    // true.
    mapDrawContext.setSecondary(position);
    if(position != null && adjustZoom){
      mapDrawContext.setProjection(position);
    }
  }

  public void loadWayPoints(String fileName){
    // Search mode is cleared first. A cached collection is shown at once; otherwise a type-0
    // MapLoadTask runs on a new thread behind progress dialog 0, and its result returns through
    // onLoaded.
    clearSearch();
    WaypointCollection wayPoints =
        findPoiByName(fileName);
    if(wayPoints != null)
    {
      showWayPoints(wayPoints);
    }else
    {
      // load waypoints in the background
      MapLoadTask task = new MapLoadTask(this, 0);
      task.setNumber(18);
      task.setCollectionName(fileName);
      ActivityWithBuiltInDialogs baseActivity =
        (ActivityWithBuiltInDialogs) getContext();
      baseActivity.showTaskProgress(
          "Loading WayPoints.",
          "Please wait while the WayPoints are loaded....",
          task
      );
      
      baseActivity.showDialog(0);
      Thread execThread = new Thread(task);
      execThread.start();
    }
  }

  /**
   * Sets the name of the currently loaded map.
   * 
   * @param name Name of the map
   * @param viewName Name of the map view
   */
  public void setMapInfo(String name, String viewName)
  {
    mapName = name;
    this.viewName = viewName;
  }

  public void setSelectedRoute(
  	AssistRouteSource route, int locationIndex
  )
  {
    selectedRoute = route;
    // A route is loaded into the navigator with mode 3 starting at locationIndex; passing null
    // clears the navigator's bridge instead.
    if(selectedRoute != null)
    {
      WaypointCollection routeData =
        selectedRoute.getRouteData();
      Navigator navigator =
        getPoiDrawInfo();
      navigator.configure(
    		  routeData, locationIndex,
    		  (short) 3
      );
    }else
    {
      getPoiDrawInfo().clearBridge();
    }
  }

  // Called from the worker thread.
  @Override
  public void onPositionText(MercPoint p, String text)
  {
    // Called on the worker thread; the new values reach the screen through postInvalidate and are
    // drawn by the next onDraw.
    ballPosition = p;
    overlayText = text;
    postInvalidate();
  }

  public void setMarker(MercPoint position, int index)
  {
    // Changes the viewport origin without requesting a redraw.
    mapDrawContext.setOrigin(position, index);
  }

  public void startAutoScroll(TrackSource source)
  {
    // The tracker is created once and keeps queueing sources; it only begins running when start
    // schedules it on a timer.
    if(autoScrollTask == null)
    {
      autoScrollTask = new PositionTracker(
    		  this,
    		  mapProvider,
    		  mapDrawContext
      );
    }
    autoScrollTask.enqueue(source);
  }

  /**
   * Centres the map on a Mercator pixel given at zoom level zoom, and shows that zoom.
   */
  public void setCenter(MercPoint center, int zoom)
  {
    // The zoom is set before the origin, and the same zoom is passed to setOrigin, so the Mercator
    // pixel is read at the new level.
    mapDrawContext.setZoom(zoom);
    mapDrawContext.setOrigin(center, zoom);
    postInvalidate();
  }

  public void setUniqueTrack(Track track)
  {
    uniqueTrack = track;
  }

  public void initialize(
    final Resort params,
    final TileProvider tileProvider,
    boolean startMap
  )
  {
  	mapViewParams = params;
    // The viewport takes the current view size, which may be 0 before layout; updateMapSize resets
    // the bounds in every onDraw, so this is corrected on the first frame.
    mapDrawContext = new MapViewport(
    	null, mapViewParams.getCenter(), mapViewParams.getMinZoom(), 
    	0, 0, getWidth(), getHeight(), DeviceInfo.getDensity()
    );
    mapProvider = new MarkerOverlay(tileProvider);
    // Registers this view so that tile changes call onTileChanged and cause a redraw.
    tileProvider.setListener(this);
    if(uniqueTrack != null)
    {
      // A kept unique track is reset and set to the map's minimum zoom, clamped by
      // Track.clampZoom.
      uniqueTrack.reset();
      int clippedZoom = Track.clampZoom(
    	mapViewParams.getMinZoom()
      );
      uniqueTrack.setZoom(clippedZoom);
    }
    if(startMap)
      initOpacityLayer();
  }

  public void addOverlay(RouteListener listener)
  {
    // The list is created lazily. Duplicates are allowed, and removeOverlay removes only the first
    // occurrence.
    if(overlays == null)
    {
      overlays =
        new Vector();
    }
    overlays.addElement(listener);
  }

  public void refreshOverlays()
  {
    if(overlays != null)
    {
      int size = overlays.size();
      for(int i = 0; i < size; i++)
      {
        ((RouteListener)
         overlays.elementAt(i)).onRefresh();
      }
      invalidate();
    }
  }

  private Vector overlayViewControllers = null;

  public void addOverlayViewController(WaypointListener listener)
  {
    if(overlayViewControllers == null)
    {
      overlayViewControllers =
        new Vector();
    }
    overlayViewControllers.addElement(listener);
  }

  // forward the message to overlay view controllers
  void notifyOverlayViewControllers(boolean tip)
  {
    // Controllers are told last-added first, with the flag passed through unchanged.
    if(overlayViewControllers != null)
    {
      int size = overlayViewControllers.size();
      if(size > 0)
      {
        for(int i = size -1; i >=0; i--)
        {
          ((WaypointListener)overlayViewControllers.elementAt(i)).
            onWaypointToggled(this, tip);
        }
      }
    }
  }

  void notifyMapMoved()
  {
    // Called after every zoomIn and zoomOut, even when the zoom limit stopped the change.
    if(overlayViewControllers != null)
    {
      int size = overlayViewControllers.size();
      if(size > 0)
      {
        for(int i = size -1; i >=0; i--)
        {
          ((WaypointListener)overlayViewControllers.elementAt(i)).
            onWaypointSelected(this);
        }
      }
    }
  }

  void notifyMapRotated()
  {
    // Called after every setMapRotation.
    if(overlayViewControllers != null)
    {
      int size = overlayViewControllers.size();
      if(size > 0)
      {
        for(int i = size -1; i >=0; i--)
        {
          ((WaypointListener)overlayViewControllers.elementAt(i)).
            onWaypointRemoved(this);
        }
      }
    }
  }

  public boolean containsOverlay(RouteListener listener)
  {
    return ((overlays != null) && (overlays.contains(listener)));
  }

  public boolean removeOverlay(RouteListener listener)
  {
    return ((overlays != null) && (overlays.removeElement(listener)));
  }

  public boolean removeOverlayViewController(WaypointListener listener)
  {
    return (
      (overlayViewControllers != null) &&
      (overlayViewControllers.removeElement(listener))
    );
  }

  public Vector getOverlayViewControllers()
  {
    // Returns the live list, or null if no controller was ever added.
    return overlayViewControllers;
  }

  public MapViewport getMapDrawContext()
  {
    return mapDrawContext;
  }

  public Track getUniqueTrack()
  {
    return uniqueTrack;
  }

  public void setTrackRecording(boolean tip,
    TrackPainter track)
  {
    // While tip is true and track is non-null, handleOverlayTap hit-tests the track; onDraw draws
    // the track whenever it is non-null.
    trackRecording = tip;
    recordingTrack = track;
  }

  public void setAutoRotation(
    final boolean tip,
    final MapnameActionCallback listener
  )
  {
    // On disable, the map rotation returns to 0 and onCancel goes to the listener just stored, so
    // a listener must be passed when tip is false.
    setupAutoRotation(tip);
    rotationListener = listener;
    if(!tip)
      rotationListener.onCancel();
  }

  public void refresh()
  {
    postInvalidate();
  }

  public void setBubbleViewController(Bubble controller)
  {
    bubbleViewController = controller;
  }

  public void setRouteEditingController(RouteEditor controller)
  {
    routeEditingController = controller;
  }

  public void setSearchViewMode(boolean searchMode)
  {
    this.searchMode = searchMode;
  }

  // switches to the map the given POIs belong to
  private void loadMapParams(String mapName)
  {
    // Only a different map name triggers a load; if loadMapData returns null, the current map info
    // and parameters stay as they were.
    if(!mapName.equals(this.mapName))
    {
      MapStore store = MapStore.getInstance();
      String viewName = (String) store.getMetadata(mapName).name;
      Resort params =
    	  store.loadMapData(mapName);
      if(params != null)
      {
        setMapInfo(mapName, viewName);
        setViewParams(params);
      }
    }
  }

  private void setViewParams(Resort params)
  {
    // Replaces only the parameters; the viewport built in initialize is kept.
    mapViewParams = params;
  }

  /**
   * Returns the name of the current map view.
   * 
   * @return The name, or null if unknown.
   */
  public String getViewName(){
    return viewName;
  }

  private void updateMapSize(){
    final int width = getWidth();
    final int height = getHeight();
    final boolean rotate = mapDrawContext.rotation != 0;
    // SpiralTable is rebuilt on every call with the current view size.
    SpiralTable.build(width, height);
    if(!rotate){
      // uses original coordinates
      mapDrawContext.setBounds(
          0, 0, width, height
      );
    }else{
      // rotation in effect, change map bounds
      mapDrawContext.setBounds(0, 0, width, height);
      // map the rect to the offset-backwards rotation
      // coordinates
      tmpRect.top = 0;
      // The bounds are first set to the view so the matrix pivots on the view centre. The view
      // rectangle is then mapped through the inverse transform to the box that the rotated screen
      // covers, so the corners get map content. Example: a 400x800 view at 90 degrees pivots on
      // (200,400) and gives bounds (-200,200)-(600,600).
      tmpRect.left = 0;
      tmpRect.bottom = height;
      tmpRect.right = width;
      final Matrix m = getRotationMatrix(true);
      m.mapRect(tmpRect);
      mapDrawContext.setBounds(
        (int)tmpRect.left,
        (int)tmpRect.top,
        (int)tmpRect.right,
        (int)tmpRect.bottom
      );
    }
  }

  private void drawSelectedRoute(){
    // Draws the selected route in a fixed opaque colour, passing the map parameters along.
    mapProvider.onTouchUp(
      mapDrawContext, mapViewParams, 
      selectedRoute, 0xff4b0082
    );
  }

  private HeadingTracker getHeadingCalculator(){
    if(headingCalculator == null){
      headingCalculator = new HeadingTracker();
    }
    return headingCalculator;
  }

  public void setupAutoRotation(boolean tip){
    if(tip){
      HeadingTracker calculator = getHeadingCalculator();
      // Resetting the calculator means the next heading is computed only from fixes that arrive
      // after auto-rotation is turned on.
      calculator.reset();
    }else{
      setMapRotation(0f);
    }
  }

  private boolean getDrawPredictedPath()
  {
    boolean result;
    // The predicted path is drawn only while auto-following, with a track that has at least one
    // edge, and with the cd flag off.
    if(!TrackManager.isAutoFollowing())
      result = false;
    else
    {
      Track tracker = TrackManager.getStats();
      if((tracker == null) ||
          (tracker.getEdgeCount() <= 0))
      {
        result = false;
      }else
      {
        AppSettings settings =
          AppSettings.getInstance();
        boolean cdSet = settings.isCdFlag();
        result = !cdSet;
      }
    }
    return result;
  }

  private Matrix getRotationMatrix(boolean inverse)
  {
    // The pivot is the centre of the current viewport bounds. A uniform scale and a rotation about
    // the same pivot commute, so their order does not change the result. The inverse uses 1/scale
    // and the negated angle. Example: with scale 2 and centre (200,300), the forward matrix maps
    // (250,300) to (300,300) and the inverse maps it back.
    if(tmpMatrix == null){
      tmpMatrix = new Matrix();
    } 
    tmpMatrix.reset();
    final int left = mapDrawContext.left;
    final int top = mapDrawContext.top;
    final int right = mapDrawContext.right;
    final int bottom = mapDrawContext.bottom;

    final int cX = (left + right) / 2;
    final int cY = (top + bottom) / 2;

    final boolean scaled = (mapDrawContext.scale != 1.0);

    if(scaled){
      float scale;
      if(inverse){
        scale = 1.0f / mapDrawContext.scale;
      }else{
        scale = mapDrawContext.scale;
      }
      tmpMatrix.preScale(
          scale, scale, cX, cY
      );
    }

    float rotation;
    if(inverse){
      rotation = -mapDrawContext.rotation;
    }else{
      rotation = mapDrawContext.rotation;
    }

    tmpMatrix.preRotate(rotation, cX, cY);

    return tmpMatrix;
  }

  MapTool getMapProvider()
  {
    return mapProvider;
  }

  public Resort getMapViewParams()
  {
    return mapViewParams;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // The inverse transform is applied before super dispatches, so onTouchEvent and both gesture
    // handlers receive untransformed coordinates.
    transformEvent(mapDrawContext, event);
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent event)
  {
    transformEvent(mapDrawContext, event);
    return super.dispatchTrackballEvent(event);
  }

  public void pause(){
    // Resets the unique track, stops the animation if it is running, and drops any highlighted
    // navigator position.
    if(uniqueTrack != null){
      uniqueTrack.reset();
    }
    resumeIfStarted();
    if(poiDrawInfo != null)
    	poiDrawInfo.clearPosition();
  }

  /**
   * onStop performs the full animation stop.
   */
  @Override
  public void onStop(){
    stop();
  }

  public void zoomIn()
  {
    int zoom =
      mapDrawContext.getZoom();
    int max = mapViewParams.getMaxZoom();
    // The upper limit is the larger of the map's maximum zoom and 18. Example: with max 16 the
    // zoom can still reach 18; with max 20 it reaches 20.
    if(zoom < Math.max(max, 18))
    {
      mapDrawContext.setZoom(++zoom);
      postInvalidate();
    }
    refreshBubble();
    notifyMapMoved();
  }

  public void zoomOut()
  {
    int zoom =
      mapDrawContext.getZoom();
    // The zoom may go below the map minimum only while mapProvider.isActive is true, and then by
    // one level per call.
    if(zoom > mapViewParams.getMinZoom())
    {
      mapDrawContext.setZoom(--zoom);
      postInvalidate();
    }else
    {
      boolean specialMode = mapProvider.isActive(mapDrawContext);
      if(specialMode)
      {
        mapDrawContext.setZoom(--zoom);
        postInvalidate();
      }
    }
    refreshBubble();
    notifyMapMoved();
  }

  public void start()
  {
    // Sets started first so onDraw switches to drawing the ball and text. The timer runs only if a
    // tracker was queued by startAutoScroll and its restart succeeds, with no initial delay.
    started = true;
    ballPosition = new MercPoint(ballOffset, ballOffset);
    overlayText = "";
    if(ballBitmap == null)
    {
      ballBitmap = BitmapFactory.decodeResource(
        getContext().getResources(), R.drawable.ball
      );
    }
    if(autoScrollTask != null &&
       autoScrollTask.restart(this, mapProvider, mapDrawContext))
    {
      updateTimer = new Timer();
      updateTimer.scheduleAtFixedRate(autoScrollTask, 0L, ballIntervalMs);
    }
  }

  public void resumeIfStarted()
  {
    // Stops the animation only when it is running; the name describes a call made during pause.
    if(started)
    {
      stop();
    }
  }

  public void stop()
  {
    started = false;
    // The timer is cancelled and the tracker reset and dropped, so startAutoScroll must queue a
    // source again before start can schedule anything.
    if(updateTimer != null)
    {
      updateTimer.cancel();
    }
    if(autoScrollTask != null)
    {
      autoScrollTask.reset();
    }
    autoScrollTask = null;
  }

  public void resetState()
  {
    // After this the viewport and provider are null until initialize runs. Overlays, controllers,
    // the selected route and the recording state are kept.
    mapDrawContext = null;
    mapProvider = null;
    mapViewParams = null;
    uniqueTrack = null;
    searchMode = false;
    waypointsVisible = false;
    poisVisible = false;
    poiDrawInfo = null;
    mapName = null;
    viewName = null;
    pressState.reset();
  }

  public void clearWayPoints()
  {
    disableSelection();
    waypointsVisible = false;
  }

  public void hidePois()
  {
    poisVisible = false;
  }

  public void clearSearch()
  {
    searchMode = false;
    // getPoiDrawInfo creates the navigator if needed, so this always leaves a reset navigator in
    // place.
    getPoiDrawInfo().reset();
  }

  public void searchPois()
  {
    // A cached collection for this map is shown directly as a type-3 load. Otherwise a type-3 task
    // searches around the current map centre, behind progress dialog 0.
    clearSearch();
    WaypointCollection results =
    	findCurrentPoi();
    if(results != null)
    {
      onPoisLoaded(
    	3,
        "", results, false, ""
      );
    }else
    {
      MapLoadTask task = new MapLoadTask(this, 3);
      task.setNumber(18);
      Point p = mapDrawContext.getProjection().getPoint();
      task.setSearchArea(mapName, (float)p.getX(), (float)p.getY());
      ActivityWithBuiltInDialogs baseActivity =
        (ActivityWithBuiltInDialogs) getContext();
      baseActivity.showTaskProgress(
          "Loading POIs.",
          "Please wait while the POIs are loaded....",
          task
      );
      baseActivity.showDialog(0);
      Thread execThread = new Thread(task);
      execThread.start();
    }
  }

  public void clearMapCenter(){
    // With no marker left, handleOverlayTap skips the position-marker test.
    mapDrawContext.setSecondary(null);
  }

  public void setCurrentLocation(PointProvider location)
  {
    // A null location clears the marker but keeps the current centre.
    if(location != null){
      mapDrawContext.setProjection(location);
    }
    mapDrawContext.setSecondary(location);
  }

  public Navigator getPoiDrawInfo(){
    if(poiDrawInfo == null){
      poiDrawInfo = new Navigator();
    }
    return poiDrawInfo;
  }

  public boolean hasNextPoi(int poiType){
    boolean result = false;
    // Reads the field so that asking does not create a navigator; with none, both hasNextPoi and
    // hasPrevPoi answer false.
    Navigator poiDrawInfo = this.poiDrawInfo;
    if(poiDrawInfo != null){
      Cursor2 cursor = null;
      if(poiType == 3){
        cursor = poiDrawInfo.getCursor(poiType);
      }else{
        cursor = poiDrawInfo.getLinkedCursor();
      }
      result = cursor.hasNext();
    }
    return result;
  }

  public boolean hasPrevPoi(int poiType){
    boolean result = false;
    Navigator poiDrawInfo = this.poiDrawInfo;
    if(poiDrawInfo != null){
      Cursor2 cursor = null;
      if(poiType == 3){
        cursor = poiDrawInfo.getCursor(poiType);
      }else{
        cursor = poiDrawInfo.getLinkedCursor();
      }
      result = cursor.hasPrevious();
    }
    return result;
  }

  public Point getMapCenter()
  {
    return mapDrawContext.getProjection().getPoint();
  }

  public void enableSelection()
  {
    // While dirty is set, handleTouch sends taps to handleSelectionTap and onDraw draws the press
    // mark.
    pressState.dirty = true;
    pressState.reset();
  }

  public void disableSelection()
  {
    if(pressState != null)
    {
      pressState.dirty = false;
      pressState.reset();
      invalidate();
    }
  }

  void drawOpacityLayer()
  {
    if(opacityLayer != null)
    {
      // Gives the opacity layer the current viewport on every frame, before the tiles are drawn.
      opacityLayer.setDrawContext(mapDrawContext);
    }
  }

  public void setOpacity(int opacity)
  {
    if(opacityLayer != null)
    {
      mapProvider.setMode(opacity);
      invalidate();
    }
  }

  @Override
  public void onDraw(Canvas c){
    boolean addedState = false;
    // First phase: draws on the rotated and scaled canvas after updateMapSize has refreshed the
    // bounds. The layer order is tiles, selected route, either the animated ball and text or the
    // unique track, list markers, the press mark, the recording track, then overlays. Any
    // exception is logged, and the finally block restores the canvas so save and restore stay
    // balanced.
    try{
      updateMapSize();
      addedState = (mapDrawContext.rotation != 0) || (mapDrawContext.scale != 1.0);
      if(addedState){
        c.save();
        final int left = mapDrawContext.left;
        final int top = mapDrawContext.top;
        final int right = mapDrawContext.right;
        final int bottom = mapDrawContext.bottom;
        final int cX = (left + right) / 2;
        final int cY = (top + bottom) / 2;
        final boolean scaled = mapDrawContext.scale != 1.0;
        if(scaled){
          float scale = mapDrawContext.scale;
          c.scale(scale, scale, cX, cY);
        }
        boolean rotated = mapDrawContext.rotation != 0;
        if(rotated){
          c.rotate(mapDrawContext.rotation, cX, cY);
        }
      }
      mapDrawContext.setCanvas(c);
      drawOpacityLayer();
      mapProvider.draw(mapDrawContext);
      if(selectedRoute != null){
        drawSelectedRoute();
      }
      // While the animation runs, the unique track and its handles are not drawn.
      if(started){
        drawOverlayText(c);
      }else if(uniqueTrack != null){
        mapProvider.onTouchDown(
          mapDrawContext, mapViewParams, 
          uniqueTrack, mColor, false
        );
        WaypointCollection wp = uniqueTrack.getIndex();
        if(wp != null && wp.size() > 0){
          // Handles are drawn from the first to the last index of the track's waypoint index, and
          // only when it is non-empty.
          int size = wp.size();
          mapProvider.moveHandle(
            mapDrawContext, wp, 0,
            size - 1, -1
          );
        }
      }
      if(searchMode){
        mapProvider.onKey(this.getPoiDrawInfo(), mapDrawContext, (short) 2);
      }else{
        if(poisVisible){
          mapProvider.onKey(this.getPoiDrawInfo(), mapDrawContext, (short) 1);
        }
        if(waypointsVisible){
          mapProvider.onKey(this.getPoiDrawInfo(), mapDrawContext, (short) 0);
        }
      }
      if(pressState.dirty){
        mapProvider.onAttach(
          mapDrawContext, this.pressState
        );
      }
      if(recordingTrack != null){
        mapProvider.onTouchMove(
          mapDrawContext, mapViewParams,
          recordingTrack, 0xff4b0082,
          routeEditingController.getMode()
        );
      }
      if(overlays != null && overlays.size() > 0){
        notifyOverlays();
      }
    }catch(Exception ex){
      Log.e("MapView", "Error drawing map", ex);
    }finally{
      if(addedState && (c != null)){
        c.restore();
      }
    }
    try{
      // calculate the transform only if the canvas has been transformed
      final Matrix m = addedState ? getRotationMatrix(false) : null;
      if(poiDrawInfo != null)
        mapProvider.transform(poiDrawInfo, mapDrawContext, selectedRoute, uniqueTrack, m);
      mapProvider.applyMatrix(mapDrawContext, m, getDrawPredictedPath());
      mapProvider.setEnabled(mapDrawContext, trackRecording);
    }catch(Exception ex){
      Log.e("MapView", "Error drawing map overlays", ex);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
    boolean result = false;
    int direction = -1;
    // D-pad keys map to the codes 1, 8, 2 and 4. Any other key returns false at once, without
    // reaching super.onKeyDown.
    switch(keyCode){
      case KeyEvent.KEYCODE_DPAD_UP : {
        direction = 1;
        break;
      }
      case KeyEvent.KEYCODE_DPAD_LEFT : {
        direction = 8;
        break;
      }
      case KeyEvent.KEYCODE_DPAD_DOWN : {
        direction = 2;
        break;
      }
      case KeyEvent.KEYCODE_DPAD_RIGHT : {
        direction = 4;
        break;
      }
      default : {
        return result;
      }
    }
    if(direction != -1){
      // The step size comes from the settings and is passed with the direction code to
      // handleTapAt.
      int move = settings.getMove();
      result = handleTapAt(direction, move);
    }else{
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  private boolean handleTapAt(int x, int y){
    // The provider turns the direction code and step into a new location; the bubble is refreshed
    // before the recentring, whereas handleMapTap refreshes it after.
    final PointProvider p =
      mapProvider.locate(mapDrawContext, x, y);
    hideBubble();
    boolean result = applyLocation(p);
    notifyOverlayViewControllers(true);
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // The scale handler sees each event first; the gesture detector gets the event only when the
    // scale handler did not consume it, and super handles it only if neither did.
    if(
      (touchController != null &&
        touchController.onTouch(ev)) ||
      gestureDetector.onTouchEvent(ev)
    )
      return true;
    return super.onTouchEvent(ev);
  }
}
