/*
 * Draws a set of routes on the map canvas and finds which route icon a tap falls on. Drawing and
 * hit testing turn track coordinates into screen pixels the same way: shift by the zoom's distance
 * from 17, subtract the viewport origin, then add the viewport centre. onRouteSelected fills and
 * strokes every outline, then draws each icon in a second pass, so icons sit above all outlines.
 * onRouteHit tests a fixed box above each anchor and reports the first match to the
 * TrackNavigatorView.
 */
package milator.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Enumeration;
import java.util.Vector;

import milator.network.RouteInfo;
import milator.overlay.MapViewport;
import milator.overlay.MercPoint;
import milator.util.GeoMath;
import milator.util.IntList;
import milator.util.PixelPath;

public class RouteOverlay implements RouteListener {	
	private Paint linePaint;
	private Paint fillPaint;
	private Paint bitmapPaint;	
	/**
	 * These fields are static, so every overlay shares one icon. A failed load leaves the icon
	 * null and the sizes at -1, so the next draw tries again.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	private static Bitmap iconBitmap = null;		
	
	private int[] bounds;
	String selectedName;
	String selectedDetail;
	private DialogInterface.OnClickListener clickListener;
	protected ActivityWithBuiltInDialogs activity;
	protected TrackNavigatorView callback;	
	
	public RouteOverlay(ActivityWithBuiltInDialogs activity1, TrackNavigatorView callbackHandler) {
		bounds = new int[4];
		clickListener = new RouteOverlayDialogClick(this);
		selectedName = "";
		selectedDetail = "";
		activity = activity1;
		callback = callbackHandler;		
		routes = null;
		linePaint = new Paint();
		linePaint.setColor(0xff437c17);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
		linePaint.setAntiAlias(true);
		fillPaint = new Paint();
		// The fill colour has a small alpha, so the map stays visible under route areas.
		fillPaint.setColor(0x165efb6e);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);		
	}	
	private void drawIcon(Canvas dc, int xpos,int ypos) {
		Bitmap bmap = loadIcon();
		if(bmap == null)
			return;
		// The icon's bottom edge is centred on the point: a 32 by 48 icon at (100, 200) is drawn
		// from (84, 152).
		ypos -= iconHeight;
		int x = xpos - iconWidth / 2;
		int y = ypos;
		dc.drawBitmap(bmap, x, y, bitmapPaint);
	}
	private Bitmap loadIcon()
	{
		if(iconBitmap == null) {
			iconBitmap = LocationIconCache.getLocationIcon(activity,0);
			if(iconBitmap != null) {
				iconWidth = iconBitmap.getWidth();
				iconHeight = iconBitmap.getHeight();				
			}
		}
		return iconBitmap;
	}
	@Override
	public void onRefresh() {
		// Empties the Vector given to setRoutes in place instead of dropping it.
		if(routes != null)
			routes.removeAllElements();
	}
	protected Vector routes;
	protected void setRoutes(Vector recordedList) {
		// Keeps the caller's Vector itself, so later changes to it show up in drawing and hit
		// tests.
		routes = recordedList;
	}
	
	@Override
	public void onRouteSelected(MapViewport mapViewport) {
		if (routes == null)
			return;	
		Canvas dc = mapViewport.getCanvas();
		MercPoint mapOrigin = mapViewport.getOrigin();
		int mapOriginX = mapOrigin.mercX;
		int mapOriginY = mapOrigin.mercY;
		int left = mapViewport.left;
		int top = mapViewport.top;
		int right = mapViewport.right;
		int bottom = mapViewport.bottom;
		int xm = (left + right) / 2;
		int ym = (top + bottom) / 2;		
		int scale;
		int sign = 1;
		// Example: zoom 19 gives scale 2 and sign 1, multiplying coordinates by 4. Zoom 15 gives
		// scale 2 and sign 0, dividing them by 4 with an arithmetic shift. Zoom 17 leaves them
		// unchanged.
		scale = mapViewport.getZoom() - 17;
		if(scale < 0) {
			scale = -scale;
			sign = 0;
		}

		// Route outlines: filled first, then stroked.
		Enumeration enm = routes.elements();
		while(enm.hasMoreElements())
		{
			RouteInfo route = (RouteInfo)enm.nextElement();
			PixelPath pixelRoute = route.getTrack();
			if (pixelRoute == null)
				continue;
			IntList xlist = pixelRoute.getXValues();
			IntList ylist = pixelRoute.getYValues();
			int count = 0;
			Path path = new Path();
			path.reset();
			int size = xlist.getSize();
			for (count = 0; count < size; count++) {
				int y = xlist.getAt(count);
				int xlat = (sign == 1) ? (y << scale) : (y >> scale);
				// Example at zoom 18: coordinate 1000 becomes 2000, then subtracting the origin's
				// mercX and adding the centre column gives the screen x.
				xlat -= mapOriginX;
				xlat += xm;
				int y2 = ylist.getAt(count);
				int ylat = (sign == 1) ? (y2 << scale) : (y2 >> scale);
				ylat -= mapOriginY;
				ylat += ym;
				if(count == 0)
					path.moveTo(xlat, ylat);
				else
					path.lineTo(xlat, ylat);
			}
			// Fill comes before stroke, so the outline is drawn over the translucent interior.
			dc.drawPath(path, fillPaint);
			dc.drawPath(path, linePaint);
		}
		// Route icons on top of the outlines.
		for(enm = routes.elements();enm.hasMoreElements();) {
			RouteInfo route = (RouteInfo)enm.nextElement();	
			PixelPath pixelRoute = route.getTrack();
			if (pixelRoute == null)
				continue;
			int routex = pixelRoute.getPixelX();
			int xlat = (sign == 1)?(routex << scale):(routex >> scale);
			xlat -= mapOriginX;
			xlat += xm;
			int routey = pixelRoute.getPixelY();
			int ylat = (sign == 1)?(routey << scale):(routey >> scale);
			ylat -= mapOriginY;
			ylat += ym;
			drawIcon(dc,xlat,ylat);
		}
	}

	@Override
	public boolean onRouteHit(MapViewport mapViewport, int xr, int yr) {
		// Returns false when no routes are set or when no icon box contains the tap.
		if(routes == null)
			return false;
		MercPoint mapOrigin = mapViewport.getOrigin();
		int originx = mapOrigin.mercX;
		int originy = mapOrigin.mercY;
		int left = mapViewport.left;
		int top = mapViewport.top;
		int right = mapViewport.right;
		int bottom = mapViewport.bottom;
		int xm = (left + right) / 2;
		int ym = (top + bottom) / 2;		
		int sign = 1;
		int scale = mapViewport.getZoom() - 17;
		if (scale < 0) {
			sign = 0;
			scale = -scale;
		}
		Enumeration enm = routes.elements();		
		RouteInfo selectedRoute = null;
		while(enm.hasMoreElements())
		{
			RouteInfo route = (RouteInfo)enm.nextElement();
			PixelPath pixelRoute = route.getTrack();
			if (pixelRoute == null)
				continue;
			int chainX = pixelRoute.getPixelX();
			int chainY = pixelRoute.getPixelY();
			int xlat = ((sign == 1) ? (chainX << scale) : (chainX >> scale));
			xlat -= originx;
			xlat += xm;
			int ylat = (sign == 1) ? (chainY << scale) : (chainY >> scale);
			ylat -= originy;
			ylat += ym;
			// Hit box covers the icon drawn above the route point.
			int width = 40;
			int height = 40;
			// Example: an anchor at (300, 500) gives a box from (280, 460) spanning 40 by 40,
			// whatever the loaded icon's size.
			int x = xlat - 20;
			int y = ylat - 40;
			// Routes are tested in list order, so where boxes overlap the earlier route wins.
			if (GeoMath.rectContains(x, y, width, height, xr, yr)) {
				selectedRoute = route;
				break;
			}
		}
		if(selectedRoute != null) {
			// Stored so RouteOverlayDialogClick can show the same name and detail again.
			selectedName = selectedRoute.getSubtitle();
			selectedDetail = selectedRoute.getTitle();
			callback.showTrackMessage(selectedName, selectedDetail);
			return true;
		}
		return false;
	}
	
	protected Vector getRoutes() {
		return routes;
	}	
}
