/*
 * Draws two draggable handles on the map, joined by a line, and labels the active one with the
 * distance and bearing between them. Each handle is kept three ways: its screen position in
 * handlePositions, its longitude and latitude in geoCoords, and its Mercator pixels at zoom 18 in
 * pixelCoords. Dragging moves the screen position, and refreshHandle derives the other two plus
 * the distance and bearings. Map events run updateHandle the other way, from the zoom-18 pixels
 * back to the screen, so the handles stay on the same ground point as the map moves.
 */
package milator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import milator.geo.Point;
import milator.geo.PointProvider;
import milator.overlay.MapDrawing;
import milator.overlay.MapViewport;
import milator.overlay.MercPoint;
import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.util.AngleMath;
import milator.util.GeoMath;
import milator.util.MercatorProjection;

class BearingHandleView extends View implements WaypointListener
{

	private MapContainerView mapView;
	private int lineWidth = -1;
	private int handleRadius = -1; //radius of the handle circles.
	/**
	 * Index of the handle that is highlighted and labelled; it is 1 (the end handle) until a
	 * handle is touched.
	 */
	private int activeHandle = 1;
	protected Paint fillPaint = null;
	protected Paint strokePaint = null;
	protected Paint textPaint = null;
	protected Path textPath = null;
	private Paint linePaint;
	//bearings in degrees between the two handles, one per direction
	private double[] bearings = new double[2];
	/**
	 * Haversine distance between the two handles; it is NaN until the constructor's first
	 * refreshHandle runs.
	 */
	private float distance = Float.NaN;
	float[] geoCoords = new float[4]; //lon1, lat1, lon2, lat2
	int[] pixelCoords = new int[4]; //x1, y1, x2, y2 at zoom 18
	int[] handlePositions = new int[4]; //x1,y1, x2,y2

	private Paint startPaint;
	private Paint endPaint;
 	/**
 	 * Last touch point and the handle being dragged; all three are -1 while no drag is in
 	 * progress.
 	 */
 	private int touchX = -1;
	private int touchY = -1;
	private int dragHandle = -1;
	private Context context;
	/**
	 * Computed lazily as three times the handle radius.
	 */
	private int hitRadius = -1;

	public BearingHandleView(Context context, MapContainerView mapView)
	{
		super(context);
		this.context = context;
		this.mapView = mapView;

		MapViewport viewPort = this.mapView.mapView.getMapDrawContext();
		int left = viewPort.left;
		int top = viewPort.top;
		int right = viewPort.right;
		int bottom = viewPort.bottom;
		int centerX = (left+right)/2;
		int centerY = (top+bottom)/2;
		
		//default placement is from the center of the visible viewport along 1/3rd of its width

		handlePositions[0] = centerX;
		handlePositions[1] = centerY;
		int availableLength = right-left;
		// Example: a viewport 900 px wide gives a 300 px segment to the right of centre, while a
		// 240 px wide viewport gives 80, which is raised to the 100 px minimum.
		int defaultLen = (int)((1.0/3.0)*GeoMath.absInt(availableLength));
		if(defaultLen < 100)
		{
			defaultLen = 100; //minimum size..
		}
		handlePositions[2] = (centerX+defaultLen);
		handlePositions[3] = centerY;

		// Both handles get geographic and zoom-18 pixel coordinates before any drawing or map
		// event reads them.
		refreshHandle(0);
		refreshHandle(1);

		this.linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		// Reset to -1 so that getLineWidth computes the width from screen density; density 2 gives
		// 6 px.
		this.lineWidth = -1;
		linePaint.setStrokeWidth(getLineWidth());
		linePaint.setAntiAlias(true);

		startPaint = new Paint();
		startPaint.setColor(Color.RED);
		startPaint.setAntiAlias(true);
		startPaint.setStyle(Paint.Style.FILL);

		endPaint = new Paint();
		endPaint.setColor(-12182658);
		endPaint.setAntiAlias(true);
		endPaint.setStyle(Paint.Style.FILL);
		if (this.fillPaint == null)
		{
			this.fillPaint = new Paint();
			this.fillPaint.setAntiAlias(true);
			this.fillPaint.setColor(MapDrawing.fillColor);
			this.fillPaint.setStyle(Paint.Style.FILL);
		}
		if (this.strokePaint == null)
		{
			this.strokePaint = new Paint();
			this.strokePaint.setColor(Color.BLACK);
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setStrokeWidth(1.0f);
			this.strokePaint.setAntiAlias(true);
		}
		if (this.textPath == null)
		{
			this.textPath = new Path();
		}
		if (this.textPaint == null)
		{
			this.textPaint = new Paint();
			this.textPaint.setColor(-8387305);
			this.textPaint.setAntiAlias(true);
			this.textPaint.setTextAlign(Paint.Align.LEFT);//left aligned, the background is drawn relative to the text.
			this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			float textSize = textPaint.getTextSize();
			float deviceMultiplier = DeviceInfo.getDensity();
			// The default text size is scaled by screen density and then by 1.8.
			textSize *= deviceMultiplier;
			textSize *= 1.8f;
			textPaint.setTextSize(textSize);
		}
	}
	private int getLineWidth()
	{
		int rt = this.lineWidth;
		if(-1 == rt)
		{
			float density = DeviceInfo.getDensity();
			int w = (int)(density*3);
			this.lineWidth = w;
			rt = w;
		}
		return rt;
	}
	private void setActiveHandle(int handle)
	{
		activeHandle = handle;
	}
	/**
	 * Projects a handle's stored zoom-18 Mercator pixels onto the current screen through the map
	 * and writes the result into handlePositions, passing it through the shared scratch array.
	 */
	private void updateHandle(MapView map, int handle)
	{
		
		int viewPointX = pixelCoords[handle*2];
		int viewPointY = pixelCoords[(handle*2)+1];
		map.convertToScreen(viewPointX, viewPointY, 18, scratch);
		handlePositions[handle*2] = scratch[0];
		handlePositions[(handle*2)+1] = scratch[1];
	}
	
	/**
	 * Shared output buffer for convertToScreen and toViewPoint; each call overwrites it, so
	 * callers copy the values out at once.
	 */
	private int[] scratch = new int[2];
	/**
	 * Tests the handles in index order against a square centred on each, with sides twice the hit
	 * radius. The first hit records the touch, starts a drag on that handle and makes it active.
	 * With density 2 the square is 96 px wide.
	 */
	private boolean hitTestHandle(int x, int y)
	{
		boolean rt = false;
		int handleCount = handlePositions.length/2;
		for(int i=0;i<handleCount;i++)
		{
			int handleX = handlePositions[i*2];
			int handleY = handlePositions[((i*2)+1)];
			int top = handleY;
			int left = handleX;
			int hitR = getHitRadius();
			top -= hitR;
			left -= hitR;
			int width = hitR<<1;
			int height = hitR<<1;
			boolean hit = GeoMath.rectContains(left, top, width, height, x, y);
			if(hit)
			{
				touchX = x;
				touchY = y;
				dragHandle = i;
				this.setActiveHandle(dragHandle);
				rt = true;
				break;
			}
		}
		return rt;
		
	}
	private int getHandleRadius()
	{
		if(this.handleRadius == -1)
		{
			this.handleRadius = (int)(8.0f*DeviceInfo.getDensity());
		}
		return this.handleRadius;
	}
	/**
	 * Turns a handle's screen position into a map point via findPoi, taking the point's y as
	 * longitude and x as latitude. It stores these and their zoom-18 Mercator pixels, then
	 * recomputes distance and bearings. Indexes other than 0 and 1 are ignored.
	 */
	private void refreshHandle(int handleIndex)
	{
		if(handleIndex < 0 || handleIndex > 1) //we don't handle >2 points, just end points.
		{
			return;
		}
		
		int handleX = handlePositions[handleIndex*2];
		int handleY = handlePositions[(handleIndex*2)+1];
		int zoom = 18;

		PointProvider poi = mapView.findPoi(handleX, handleY);

		Point latLon = poi.getPoint();
		float lon = (float)latLon.y;
		float lat = (float)latLon.x;
		geoCoords[handleIndex*2] = lon;
		geoCoords[(handleIndex*2)+1] = lat;

		MercPoint point = MercatorProjection.latLngToPixel(lat, lon, zoom);
		pixelCoords[handleIndex*2] = point.mercX;
		pixelCoords[(handleIndex*2)+1] = point.mercY;
		updateDistance();
		updateBearings();
	}
	/**
	 * Clears any earlier drag first, so a stale handle index is never moved, then reports whether
	 * the touch landed on a handle.
	 */
	private boolean beginDrag(int x, int y)
	{
		boolean rt = false;
		clearDrag();
		rt = this.hitTestHandle(x, y);
		return rt;
	}
	/**
	 * Bearings come from the handles' view points with y negated, which turns the downward screen
	 * y axis upward; the two entries are the same call with the points in swapped order.
	 */
	private void updateBearings()
	{
		MapView view = mapView.mapView;
		view.toViewPoint(handlePositions[0], handlePositions[1], scratch);
		int fromX = scratch[0];
		int fromY = scratch[1];
		view.toViewPoint(handlePositions[2], handlePositions[3], scratch);
		int toX = scratch[0];
		int toY = scratch[1];
		bearings[0] = AngleMath.bearing(-toY, toX, -fromY, fromX);
		bearings[1] = AngleMath.bearing(-fromY, fromX, -toY, toX);
	}
	
	private void updateAllHandles(MapView map)
	{
		updateHandle(map, 0);
		updateHandle(map, 1);

	}
	/**
	 * With no drag in progress, a move acts like a fresh touch and may start one. Otherwise the
	 * handle shifts by the movement since the last event: from (100,200) to (110,195) it moves by
	 * (+10,-5). The touch point is then updated so the deltas do not add up twice.
	 */
	private boolean dragTo(int x, int y)
	{
		boolean rt = false;
		if(this.dragHandle == -1)
		{
			clearDrag();
			rt = hitTestHandle(x, y);
		}
		else
		{
			int dx = x-touchX;
			int dy = y-touchY;
			
			handlePositions[((this.dragHandle)*2)] = handlePositions[(this.dragHandle)*2]+dx;
			handlePositions[((this.dragHandle)*2)+1] = handlePositions[((this.dragHandle)*2)+1]+dy;
			refreshHandle(this.dragHandle);
			touchX = x;
			touchY = y;
			rt = true;
		}
		return rt;
	}
	
	private void updateDistance()
	{
		float lon1 = geoCoords[0];
		float lat1 = geoCoords[1]; 
		float lon2 = geoCoords[2]; 
		float lat2 = geoCoords[3];
		distance = (float)GeoMath.haversineDistance(lat1, lon1, lat2, lon2);
	}
	/**
	 * Returns true only when a drag was in progress, so a release elsewhere is not consumed.
	 */
	private boolean endDrag(int x, int y)
	{
		boolean rt = false;
		if(this.dragHandle != -1)
		{
			clearDrag();
			rt = true;
		}
		return rt;	
	}
	private void clearDrag()
	{
		touchX = -1;
		touchY = -1;
		this.dragHandle = -1;
	}
	private int getHitRadius()
	{
		if(-1 == this.hitRadius)
		{
			//initialize once..
			hitRadius = this.getHandleRadius() * 3; 
		}
		return this.hitRadius;
	}
	@Override
	public void onWaypointSelected(MapView mapView)
	{
		this.updateAllHandles(mapView);
		invalidate();
	}
	@Override
	public void onWaypointToggled(MapView mapView, boolean enabled)
	{
		this.updateAllHandles(mapView);
		invalidate();
	}
	
	/**
	 * Reprojects both handles from their stored zoom-18 pixels onto the new viewport.
	 */
	@Override
	public void onViewportChanged(boolean newSize, int left, int top, int right, int bottom)
	{
		this.updateAllHandles(this.mapView.mapView);
	}
	@Override
	public void onWaypointRemoved(MapView mapView)
	{
		this.updateAllHandles(mapView);
		invalidate();
	}
	@Override
	public void onDraw(Canvas canvas) 
	{
		int startX = handlePositions[0];
		int startY = handlePositions[1];
		int endX = handlePositions[2];
		int endY = handlePositions[3];
		int hr = getHandleRadius();
		Paint start = this.startPaint;
		// The active handle is drawn with endPaint and the other handle with startPaint.
		if(this.activeHandle == 0)
		{
			start = this.endPaint;
		}
		canvas.drawCircle(startX, startY, hr, start);
		Paint end = this.startPaint;
		if(this.activeHandle == 1)
		{
			end = this.endPaint;
		}
		canvas.drawCircle(endX, endY, hr, end);
		canvas.drawLine(startX, startY, endX, endY, linePaint);
		int labelX = endX;
		int labelY = endY;
		double bearing = 0;
		// The callout sits on the active handle and shows that handle's bearing entry.
		if(this.activeHandle == 0)
		{
			bearing = this.bearings[0];
			labelX = startX;
			labelY = startY;
		}
		else
		{
			bearing = this.bearings[1];
		}

		AppSettings settings = AppSettings.getInstance();
		// The distance goes through formatSpeed and is followed by the distance unit name and then
		// the formatted bearing after a comma.
		String text2 = settings.formatSpeed(distance)+" "+settings.getDistanceUnitName();
		String bearingText = settings.formatDegrees(bearing);
		text2 += ", "+bearingText;
		MapDrawing.drawCallout(canvas, labelX, labelY, text2, this.textPath, this.fillPaint, this.strokePaint, this.textPaint);
	}

	

	/**
	 * Returns true only when a handle is hit, dragged or released, so other touches are left to
	 * the views beneath, and the view is redrawn only in those cases.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean rt = false;
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			rt = this.beginDrag(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			rt = this.dragTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			rt = this.endDrag(x, y);
			break;
		}
		if(rt)
		{
			this.invalidate();
		}
		return rt;
	}
}
