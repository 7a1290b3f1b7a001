/*
 * Draws map overlays on an Android Canvas (track lines, waypoint markers, speed and bearing
 * labels, callouts and a crosshair) and hit-tests touches against the same geometry. Each routine
 * turns stored integer Mercator coordinates into screen pixels the same way: shift by the gap
 * between the viewport zoom and the data's zoom, subtract the viewport origin, then add the
 * viewport centre. The drawing methods share Paint and Path objects kept in instance fields and
 * created on first use, and ensurePaints must run before dotPaint, fillPaint, strokePaint,
 * labelPaint or arrowPath is touched. The hit-test methods report a found index through a return
 * value or a two-element result array, with -1 meaning nothing was hit. The static helpers return
 * the top y of what they drew, so a callout can be stacked on top of a marker.
 */
package milator.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Enumeration;
import java.util.Vector;

import milator.geo.Point;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.tracker.Edge;
import milator.tracker.Track;
import milator.tracker.TrackPainter;
import milator.util.AngleMath;
import milator.util.FloatList;
import milator.util.GeoMath;
import milator.util.IntList;
import milator.view.Resort;

public abstract class MapDrawing implements MapTool
{
	// Keep the commonly used geometric properties here:
    private static int leading = 2;
    /**
     * Padding between callout text and its border. arrowStem and arrowBase take this same value of
     * 10, so the callout pointer is 10 px tall and 10 px wide at its base.
     */
    private static int arrowPadding = 10;
    private static int arrowStem = arrowPadding;
    private static int arrowBase = arrowPadding;
    
    // Keep common colors here:
    public static int fillColor = 0xffe0ffff;    
      
    // For static utility methods:
    private static int txtPadding = 4;
    /**
     * txtPadding (4) is the extra width and height added around label text. txtLeading (2) is how
     * far drawLabelBox lifts its box above the anchor y.
     */
    private static int txtLeading = 2;
    
    
    // Keep scratch data in a static reusable store:
    private static float[] scratch = new float[2];
    
	/**
	 * Draws a 6 px dark ring with a 3 px white centre at (x, y) and returns y - 6, the top edge of
	 * the ring. onAttach uses that value to hang a callout on top of the marker. The paint's
	 * colour is overwritten, so the caller's colour is lost.
	 */
	public static final int drawMarker(Canvas canvas, 
    								   int x, 
    								   int y, 
    								   Paint p)
    {
		p.setColor(0xff330000);
    	canvas.drawCircle(x, y, 6, p);
		p.setColor(0xffffffff);
    	canvas.drawCircle(x, y, 3, p);
    	return y - 6;
    }
    
    /**
     * Same two-circle marker as drawMarker, with caller-chosen colours and radii. It returns the
     * top of the outer circle, y - radOuter. radOuter should be at least radInner, or the outer
     * circle is hidden by the inner one.
     */
    public static final int drawDot(Canvas canvas, 
									int x, 
									int y, 
									Paint p, 
									int outer, 
									int inner, 
									int radOuter, 
									int radInner)
	 {
	 	p.setColor(outer);
	    canvas.drawCircle(x, y, radOuter, p);
	    p.setColor(inner);
	    canvas.drawCircle(x, y, radInner, p);
	    return y - radOuter;
	 }	  
    
    /**
     * Centres a filled, outlined box with text on (x, y). The outline borrows txtPaint in STROKE
     * style, and the paint's old style is put back before the text is drawn.
     */
    public static int drawLabel(Canvas canvas,
    							String str,
    							int x, 
    							int y, 
    							Paint txtPaint, 
    							Paint rectPaint)
    {
        // Example: text 40 px wide and 12 px high gives w=41 and h=13, a body of 45x17, and
        // offsets 22 and 8. The box spans x-22..x+22 and y-8..y+8, the text baseline sits at y+6,
        // and the method returns y-8.
        int w = (int)txtPaint.measureText(str, 0, str.length()) + 1;
        int h = (int)txtPaint.getTextSize() + 1;
        int bodyWidth = txtPadding + w;
        int bodyHeight = txtPadding + h;
        int xOffset = bodyWidth >> 1;
        int yOffset = bodyHeight >> 1;
        
        canvas.drawRect(x - xOffset, y - yOffset, x + xOffset, y + yOffset, rectPaint);
        Paint.Style txtStyle = txtPaint.getStyle();
        txtPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x - xOffset, y - yOffset, x + xOffset, y + yOffset, txtPaint);
        txtPaint.setStyle(txtStyle);
        canvas.drawText(str, x - (w >> 1), y + (h >> 1), txtPaint);
        return y - yOffset;
    }
    
    /**
     * Unlike drawLabel, the box hangs below the anchor. Its top is at y - txtLeading and its
     * bottom at y + h + txtPadding, with the text baseline at y + h. The method returns the box
     * top, y - 2.
     */
    public static int drawLabelBox(Canvas canvas,
    							   String str,
    							   int x, 
    							   int y, 
    							   Paint txtPaint, 
    							   Paint rectPaint,
    							   Paint outline)
    {
        int w = (int)txtPaint.measureText(str, 0, str.length()) + 1;
        int h = (int)txtPaint.getTextSize() + 1;
        int bodyWidth = txtPadding + w;
        int bodyHeight = h + txtPadding;
        int xOffset = bodyWidth >> 1;
        int yOffset = bodyHeight >> 1;
        
        // The fill is drawn before the outline so the outline stays visible. Both rectangles share
        // the same bounds.
        canvas.drawRect(x - xOffset, y - txtLeading, x + xOffset, y + bodyHeight, rectPaint);
        canvas.drawRect(x - xOffset, y - txtLeading, x + xOffset, y + bodyHeight, outline);
        canvas.drawText(str, x - (w >> 1), y + h, txtPaint);
        return y - txtLeading;
    }
    
    // Draw a crosshair for cursor
    private void drawCrosshair(Canvas canvas, int px, int py, int outer, int s1, int s2)
    {
        // Each tick is centred on where the circle crosses an axis. It reaches s1 pixels inward
        // and s2 pixels outward: the right tick runs from px+outer-s1 to px+outer+s2, and the
        // other three mirror it.
        int x2 = px + outer;
        int x1 = x2 - s1;
        int x3 = x2 + s2;
        
        int y1 = py - outer;
        int y2 = y1 + s1;
        int y3 = y1 - s2;
        
        int x4 = px - outer;
        int x5 = x4 + s1;
        int x6 = x4 - s2;
        
        int y4 = py + outer;
        int y5 = y4 - s1;
        int y6 = y4 + s2;
        
        canvas.drawCircle(px, py, outer, linePaint);
        canvas.drawLine(x1, py, x3, py, linePaint);
        canvas.drawLine(x6, py, x5, py, linePaint);
        canvas.drawLine(px, y3, px, y2, linePaint);
        canvas.drawLine(px, y5, px, y6, linePaint);
    }
    
    /**
     * Builds a closed seven-point outline in arrow, with its tip at (px, py) and a rectangular
     * body above it, then fills it, outlines it and writes the label inside. The path is reset
     * first, so one Path object can be reused on every call.
     */
    public static void drawCallout(Canvas canvas, int px, int py, String label, Path arrow, Paint fill, Paint outline, Paint txt)
    {
        arrow.reset();

        int w = (int)txt.measureText(label, 0, label.length()) + 1;
        int h = (int)txt.getTextSize() + 1;
        int half = w >> 1;
        // The body is at least twice the stem in height and twice the pointer base in width.
        // Example: w=60, h=16 gives bodyHeight=max(36,20)=36 and bodyBase=max(80,20)=80. The
        // corners sit at px±40 and py-10..py-46, and the pointer joins at px±5.
        int bodyHeight = Math.max(h + arrowPadding + arrowPadding, (arrowStem << 1));
        int bodyBase = Math.max(arrowPadding + w + arrowPadding, (arrowBase << 1));
        int bw = bodyBase >> 1;
        int x[] = { px, px - (arrowBase >> 1), px - bw, px - bw, px + bw, px + bw, px + (arrowBase >> 1) };    
        int y[] = { py, py - arrowStem, py - arrowStem, py - arrowStem - bodyHeight, py - arrowStem - bodyHeight, py - arrowStem, py - arrowStem };

        int len = x.length;
        arrow.moveTo(x[0], y[0]);
        for (int i=1; i<len; i++)
        {
            arrow.lineTo(x[i], y[i]);
        }
        
        // Going back to the tip closes the outline, so the fill covers the body and the pointer as
        // one shape.
        arrow.lineTo(x[0], y[0]);
        canvas.drawPath(arrow, fill);
        canvas.drawPath(arrow, outline);
        canvas.drawText(label, px - half, py - arrowStem - arrowPadding, txt);
    }
    
    /**
     * Places the bitmap so that its bottom-centre sits on (sx, sy), which suits pin-style icons. A
     * null image draws nothing.
     */
    public static void drawBitmapCentered(Canvas canvas, Paint p, Bitmap img, int sx, int sy)
    {
    	if (img != null)
    	{
            int h = img.getHeight();
            int hw = (img.getWidth() >> 1);            
            canvas.drawBitmap(img, sx - hw, sy - h, p);    		
    	}
    }
    
    /**
     * Creates each shared drawing object only while its field is still null, so repeated calls are
     * cheap and never replace objects already handed out. onAttach, moveHandle, onTouchMove and
     * transform call it before using these fields.
     */
    private void ensurePaints()
    {
    	if (dotPaint == null)
    	{
    		dotPaint = new Paint();
    		dotPaint.setAntiAlias(true);	    
    	}
    	if (fillPaint == null)
		{
    		fillPaint = new Paint();
 	        fillPaint.setAntiAlias(true);
 	        // fillColor is read only at this point, so changing the static value after the first
 	        // call does not affect this instance's fill paint.
 	        fillPaint.setColor(fillColor);
 	        fillPaint.setStyle(Paint.Style.FILL);
    	}
    	if (strokePaint == null)
    	{
    		strokePaint = new Paint();
	        strokePaint.setColor(0xff000000);
	        strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setStrokeWidth(1);
	        strokePaint.setAntiAlias(true);
    	}
    	if (arrowPath == null)
    	{
    		arrowPath = new Path();
    	}
    	if (labelPaint == null)
    	{
    		labelPaint = new Paint();
    		labelPaint.setColor(0xff000000);
    		labelPaint.setAntiAlias(true);
    		labelPaint.setTextAlign(Paint.Align.LEFT);
    		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    		float ts = labelPaint.getTextSize();
    		// The default text size is multiplied by the screen density, so callout text keeps
    		// roughly the same physical size on every screen.
    		labelPaint.setTextSize(ts * DeviceInfo.getDensity());  
    	}
    }
    
    /**
     * Draws the painter's projected points as one polyline in stdColor. If drawPoints is set, a
     * marker goes on each drawn point. If edge text is enabled and useTrackSpeed is false, each
     * segment gets a speed and bearing label. If bearingEnabled is 1, a dashed line runs from the
     * last point to the viewport centre. With drawPoints true it uses dotPaint, so ensurePaints
     * must already have run.
     */
    private void drawTrackSegments(MapViewport viewport,
    							   Resort resort,
    							   TrackPainter trackPainter,
    							   int stdColor,
    							   int bearingEnabled, 
    							   boolean drawPoints,
    							   boolean useTrackSpeed)
    {
    	Paint capsule, labelText, labelFill, labelOutline;
        int limit;
        FloatList lengths, bearings;
        float speed, bearing, mercLat, mercLon;
        AppSettings instance;
        String distanceUnit;
        boolean edgeText;
        
        // Label i belongs to segment i, from point i to point i+1. limit caps label lookups to the
        // number of stored lengths, so a shorter list simply leaves later segments unlabelled.
        lengths  = trackPainter.getLengths();
    	bearings = trackPainter.getBearings();
    	
    	limit  = lengths != null ? lengths.getSize(): 0;
        
        instance = AppSettings.getInstance();
        // Labels are drawn only when edge text is on and useTrackSpeed is false. In every
        // other case the label paints below stay null, so label drawing must remain behind this
        // flag.
        edgeText = instance.isEdgeTextEnabled() == true && useTrackSpeed == false;
    	
    	// Paints for the speed and bearing labels
    	if (edgeText == true)
    	{
    		distanceUnit = instance.getDistanceUnitName();
    		labelText    = getTextPaint();
    		labelFill    = getLabelFillPaint();
    		labelOutline = getOutlinePaint();
    	}
    	else
    	{
    		distanceUnit = null;
    		labelText    = null;
    		labelFill    = null;
    		labelOutline = null;
    	}
    	
        Canvas         canvas   = viewport.getCanvas();
        capsule = getRoutePaint();
        capsule.setColor(stdColor);
        // Background buffer offset
        MercPoint origin = viewport.getOrigin();
        int bufLeft = origin.mercX;
        int bufTop = origin.mercY;
        
        // Screen position
        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int screenX = (vpLeft + vpRight) / 2;
        int screenY = (vpTop + vpBottom) / 2;
        
        // Example: viewport zoom 15 and painter count 13 give zoom=2, so each coordinate is
        // shifted left by 2 (1000 becomes 4000). With zoom 12 the difference is -1, so coordinates
        // are shifted right by 1 instead (1000 becomes 500).
        int zoom = viewport.getZoom() - trackPainter.getCount();
        boolean pixelBased = true;
        if (zoom < 0)
        {
            zoom = -zoom;
            pixelBased = false;
        }
        
        IntList modelX = trackPainter.getViewport();        
        IntList modelY = trackPainter.getBounds();
        
        int count = modelX.count();
        if (count != modelY.count())
        {
            // The x and y lists are parallel arrays, and a length mismatch stops drawing with an
            // exception. onTouchMove catches it, but onTouchUp lets it reach its caller.
            throw new IllegalStateException("Number of mercx and mercy coordinates must be same.");
        }
        
        if (count != 0)
        {
            int segs = 0;
                        
            int x[] = modelX.getValues();
            int y[] = modelY.getValues();
            
            int mercX = x[0];
            int mercY = y[0];
            
            // Screen position = shifted coordinate - buffer origin + viewport centre. Example:
            // 4000 - 3900 + 240 = 340.
            int worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
	        int worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;

	        int posX1 = worldX - bufLeft + screenX;
	        int posY1 = worldY - bufTop + screenY;
	        int posX2, posY2;
	            
            // Holds the most recent projected point, which becomes the start of the dashed bearing
            // line. With a single point it stays on that point.
            int resortX = posX1, resortY = posY1;
            
            if (drawPoints == true)
            {
            	drawMarker(canvas, resortX, resortY, dotPaint);
            }
                        
            // segs counts loop passes, so the segment ending at point i uses label index i-1.
            // posX1/posY1 carry the previous end point forward, so each point is projected only
            // once.
            for (int i = 1; i < count; i++, segs++)
            {
            	boolean inview = false;
                //
                // Connect previous point with current point
                //
                
                // Get screen and world coordinates:
                mercX = x[i];
                mercY = y[i];
            
                //
                // Test the start of the segment against the viewport edges
                //
                if ((posX1 >= vpLeft || posX1 < vpRight) == true)
                {
                    if ((posY1 >= vpTop || posY1 < vpBottom) == true)
                    {
                        inview = true;
                    }
                }
                
                //
                // Project a new point that will be used in next iteration
                // time around
                //
                worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
                worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;
                
                posX2 = worldX - bufLeft + screenX;
                posY2 = worldY - bufTop + screenY;
            
                // Then the end of the segment
                if (inview == false)
                {
                    if ((posX2 >= vpLeft || posX2 < vpRight) == true)
                    {
                        if ((posY2 >= vpTop || posY2 < vpBottom) == true)
                        {
                            inview = true;
                        }
                    }
                }

                if (inview == true)
                {
                    canvas.drawLine(posX1, posY1, posX2, posY2, capsule);
                    if (drawPoints == true)
                    {
                    	drawMarker(canvas, posX2, posY2, dotPaint);
                    }
                    
                    // Show speed and bearing
                    if (edgeText == true && segs < limit)
                    {
                    	// The label is centred on the midpoint of the segment.
                    	int lx = (posX1 + posX2) / 2;
                    	int ly = (posY1 + posY2) / 2;
                    	speed   = lengths.get(segs);
                    	bearing = bearings.get(segs);
                    	drawLabelBox(canvas, 
                    			     instance.formatSpeed((double)speed) + " " + distanceUnit +
                    			     ", " + instance.formatDegrees(bearing), 
                    			     lx, ly, labelText, labelFill, labelOutline);
                    }
                }
                
                //
                // Copy the points from end to beginning
                //
                resortX = posX2;
                resortY = posY2;

                // The end of this segment becomes the start of the next one.
                posX1 = posX2;
                posY1 = posY2;
            }
            
            // The dash effect is cleared right after the line because the same route Paint is
            // reused by later calls, including onTouchDown.
            if (bearingEnabled == 1)
            {
            	capsule.setPathEffect(getDashEffect());
            	canvas.drawLine(resortX, resortY, screenX, screenY, capsule);
            	capsule.setPathEffect(null);
            	
            	if (edgeText == true)
            	{
	            	// Label in the middle of the dashed line
	            	int lx = (resortX + screenX) / 2;
	            	int ly = (resortY + screenY) / 2;
	            	// These lists are read as longitude (xs) and latitude (ys), and the last entry
	            	// is the newest track position.
	            	FloatList xs = trackPainter.getXs();
	            	FloatList ys = trackPainter.getYs();
	
	            	// Last point
	            	int offset = xs.getSize() - 1;
	            	mercLat = ys.get(offset);
	            	mercLon = xs.get(offset);
	
	            	// Distance between the last point and the projection's point
	            	Point resortLoc = viewport.getProjection().getPoint();
	            	// The haversine distance is used as the speed shown in the label. The bearing
	            	// is set here as well but is replaced below before it is drawn.
	            	speed = bearing = (float)GeoMath.haversineDistance(mercLat, mercLon, (float)resortLoc.x, (float)resortLoc.y);
	            	// Distances under 0.01 give no label, so a point that sits on the projection
	            	// point gets no text.
	            	if (speed >= 0.01)
	            	{
		            	// Screen y grows downward, so y is negated before the bearing is taken,
		            	// making "up" on screen the positive direction.
		            	bearing = (float)AngleMath.bearing(-resortY, resortX, -screenY, screenX);
		            	
		            	drawLabelBox(canvas, 
	                			 instance.formatSpeed((double)speed) + " " + distanceUnit +
	                			 ", " + instance.formatDegrees(bearing), 
	                			 lx, ly, labelText, labelFill, labelOutline);
	            	}
            	}
            }
        }
    }    
    
    //
    // Finds the waypoint closest to the screen x and y among
    // the first few lying within the box around that position
    //
    private int hitWaypoint(MapViewport viewport,
    						WaypointCollection points,
    						int screenX,
			    			int screenY,
			    			int start,
			    			int end)
    {
    	// Background buffer offset
        MercPoint origin = viewport.getOrigin();
        int bufLeft = origin.mercX;
        int bufTop = origin.mercY;
        
        
        // Screen position
        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int midX = (vpLeft + vpRight) / 2;
        int midY = (vpTop + vpBottom) / 2;
        
        int zoom = viewport.getZoom() - points.getIndexOffset();
        boolean pixelBased = true;
        if (zoom < 0)
        {
        	zoom = -zoom;
        	pixelBased = false;
        }
        
        int count = points.size();
        // A point counts as hit when it falls inside a 32x32 box centred on the touch. Only points
        // inside the viewport are tested.
        int hitRadius = 16;
        int left   = screenX - hitRadius;
        int top    = screenY - hitRadius;
        int hits = 0;
        
        // The starting best distance is larger than any Manhattan distance inside the hit box, so
        // the first hit always replaces it. Ties keep the earlier index because only a strictly
        // smaller distance wins.
        int bestDistance = Math.abs(vpBottom - vpTop) + Math.abs(vpRight - vpLeft) + 10;
        int nearestIndex = -1;
        
        // Compute position of points on the screen
        for (; start <= end; start++)
        {
            Waypoint point = points.waypointAt(start);
            // Get screen and world coordinates:
            int mercX = point.getNumber();

            int worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
            int posX = worldX - bufLeft + midX;

            if (posX < vpLeft || posX >= vpRight)
            {
                continue;
            }
        
            int mercY = point.getKind();
            int worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;
            int posY = worldY - bufTop + midY;
        
            if (posY < vpTop || posY >= vpBottom)
            {
                continue;
            }
            
            if (GeoMath.rectContains(left, top, hitRadius * 2, hitRadius * 2, posX, posY) == true)
            {
            	// Manhattan distance. Example: touch (100,100) and point (110,95) give 15. A later
            	// point at (98,103) gives 5 and takes over.
            	int od = Math.abs(screenX - posX) + Math.abs(screenY - posY);
            	if (od < bestDistance)
            	{
            		nearestIndex = start;
            		bestDistance = od;
            	}
            	hits++;
            	// Scanning stops after four hits. A closer point with a higher index than the
            	// fourth hit is therefore never considered.
            	if (hits >= 4)
            	{
            		break;
            	}
            }
        }
        // Returns -1 when nothing was hit, and also when end < start, for example on an empty
        // collection where end is -1.
        return nearestIndex;
    }
    
    /**
     * Gives the crosshair's outward tick length: 40 px times density when on, otherwise the inner
     * radius (2 px times density). The large value is computed once and cached.
     */
    private int radiusFor(boolean on)
    {
        int h;
        if (on == false)
        {
            h = getInnerRadius();
        }
        else
        {
            if (this.largeRadiusCache == -1)
            {
                this.largeRadiusCache = (int)(40 * DeviceInfo.getDensity());
            }
            h = this.largeRadiusCache;
        }
        return h;
    }
    
    /**
     * -1 marks a radius that has not been computed yet. Each value is filled from
     * DeviceInfo.getDensity() on first use and kept for the life of the instance.
     */
    private int outerRadiusCache = -1;
    private int innerRadiusCache = -1;
    private int largeRadiusCache = -1;
    
    /**
     * Crosshair circle radius: 5 px times density.
     */
    private int getOuterRadius()
    {    
        if (-1 == this.outerRadiusCache)
        {
            this.outerRadiusCache = (int)(5 * DeviceInfo.getDensity());
        }
        return this.outerRadiusCache;    
    }
        
    /**
     * Highlight marker used by moveHandle for the selected index: a 9 px orange-red ring with a 3
     * px white centre.
     */
    private static final int drawDefaultDot(Canvas canvas, int x, int y, Paint p)
    {
        return drawDot(canvas, x, y, p, 0xffcd3700, 0xffffffff, 9, 3);
    }

    private int     getInnerRadius()
    {    
        if (-1 == this.innerRadiusCache)
        {
            this.innerRadiusCache = (int)(2 * DeviceInfo.getDensity());
        }
        return this.innerRadiusCache;
    }
    
    /**
     * Created lazily by the getters below and shared by every drawing call of this instance. Each
     * caller sets whatever colour or effect it needs before drawing.
     */
    private Paint routePaint = null;
    private Paint textPaint = null;
    private Paint rectFillPaint = null;
    private Paint stroke = null;
    private DashPathEffect dashEffect = null;
    private Paint handlePaint = null;
    
    // High level geometry objects:
    protected Paint dotPaint = null;
    /**
     * These stay null until ensurePaints runs.
     */
    protected Paint fillPaint = null;
    protected Paint strokePaint = null;
    protected Paint labelPaint = null;
    protected Path arrowPath = null;
    /**
     * Created in the constructor, so drawCrosshair can use it without ensurePaints.
     */
    protected Paint linePaint;

    /**
     * The route stroke is 6 px wide. Its colour is set by each caller, because onTouchDown and
     * drawTrackSegments both share this paint.
     */
    private Paint getRoutePaint()
    {        
        if (this.routePaint == null)
        {
            this.routePaint = new Paint();    
            this.routePaint.setAntiAlias(true);    
            this.routePaint.setStyle(Paint.Style.STROKE);
            this.routePaint.setStrokeWidth(6);
        }

        return this.routePaint;
    }
    
    /**
     * Bold black text at the default size with no density scaling, unlike labelPaint.
     */
    private Paint getTextPaint()
    {    
        if (this.textPaint == null)
        {
            this.textPaint = new Paint();
            this.textPaint.setColor(0xff000000);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return this.textPaint;    
    }
    
    //
    // Returns the white rectangular like interior of the rect around a text
    //
    private Paint getLabelFillPaint()
    {
        // Used only as the fill of label boxes.
        if (this.rectFillPaint == null)
        {
            this.rectFillPaint  = new Paint();
            this.rectFillPaint.setAntiAlias(true);
            this.rectFillPaint.setColor(0xffffffff);
            this.rectFillPaint.setStyle(Paint.Style.FILL);
        }
        return this.rectFillPaint;
    }
    
    //
    // Returns the thin black like outline of the rect around a text
    //
    private Paint getOutlinePaint()
    {
        if (this.stroke == null)
        {
            this.stroke  = new Paint();
            this.stroke.setAntiAlias(true);
            this.stroke.setColor(0xff000000);
            this.stroke.setStyle(Paint.Style.STROKE);
        }
        return this.stroke;
    }
    
    //
    // Dash line from last point to center
    //
    private DashPathEffect getDashEffect()
    {
    	if (this.dashEffect == null)
        {
            // Dashes and gaps of 5 px each, starting at phase 0.
            this.dashEffect  = new DashPathEffect(new float[] { 5, 5 }, 0f);
        }
        
        return this.dashEffect;
    } 
    
    /**
     * The line width scales with density, so the crosshair keeps the same physical thickness on
     * every screen.
     */
    public MapDrawing()
    {
    	this.linePaint = new Paint();
    	this.linePaint.setColor(0xff000000);
    	this.linePaint.setStyle(Paint.Style.STROKE);
    	this.linePaint.setStrokeWidth(1.0f * DeviceInfo.getDensity());
    	this.linePaint.setAntiAlias(true);
    }
    
    //
    // Pick the point from given viewport returns its index on the path
    //
    @Override
    public int pickPoint(MapViewport viewport, Navigator navigator, int kind, int screenX, int screenY)
    {
        // Returns -1 if the navigator has no route for this kind.
        WaypointCollection points = navigator.getRouteFor(kind);
        int mindex = -1;
        int start = 0;
        int end;
        
        if (points != null)
        {
            // By default the whole collection is searched.
            end = points.size() - 1;
            
            // Kind 1 is limited to the navigator's range
            if (kind == 1)
            {
                // The navigator's range is used as given and inclusive. If it reaches past either
                // end of the collection, the method returns -1 without searching.
                start = navigator.getRangeStart();
                end = navigator.getRangeEnd();
                if (start < 0 || end >= points.size())
                {
                    return mindex;
                }            
            }
            
            // The returned index refers to the whole collection, not to the offset inside the
            // range.
            mindex = hitWaypoint(viewport, points, screenX, screenY, start, end);
        }        
        return mindex;
    }
    
    //
    // Pick the point(handle of it) from given viewport returns its index on the path
    //
    @Override
    public int pickHandle(MapViewport viewport, WaypointCollection points, int screenX, int screenY)
    {
    	// A null collection gives -1. An empty one also gives -1, because hitWaypoint gets an end
    	// of -1.
    	int index = -1;
    	if (points != null)
    	{
    		// Searches every point, so the first four hits in index order bound the result.
    		index = hitWaypoint(viewport, points, screenX, screenY, 0, points.size() - 1);
    	}
    	return index;
    }
    
    /**
     * Draws a marker for each point from start to end (inclusive) that falls inside the viewport.
     * The point whose index equals level gets the larger highlight dot instead. A level of -1
     * highlights nothing.
     */
    @Override
    public void moveHandle(MapViewport viewport, WaypointCollection points, int start, int end, int level)
    {
    	// ensurePaints is needed here because dotPaint is null until it runs.
    	this.ensurePaints();
    	
    	Canvas canvas = viewport.getCanvas();
    	Paint capsule = dotPaint;
    	// Background buffer offset
        MercPoint origin = viewport.getOrigin();
        int bufLeft = origin.mercX;
        int bufTop = origin.mercY;
        
        // Screen position
        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int midX = (vpLeft + vpRight) / 2;
        int midY = (vpTop + vpBottom) / 2;
        
        // The collection's own index offset is its zoom, so points stored at different zooms
        // project correctly.
        int zoom = viewport.getZoom() - points.getIndexOffset();
        boolean pixelBased = true;
        if (zoom < 0)
        {
        	zoom = -zoom;
        	pixelBased = false;
        }
        
        points.size();
                
        // Compute position of points on the screen
        for (; start <= end ; start++)
        {
            Waypoint point = points.waypointAt(start);

            // Get screen and world coordinates:
            int mercX = point.getNumber();
            int worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
            int posX = worldX - bufLeft + midX;

            if (posX < vpLeft || posX >= vpRight)
            {
                continue;
            }
        
            int mercY = point.getKind();
            int worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;
            int posY = worldY - bufTop + midY;
        
            if (posY < vpTop || posY >= vpBottom)
            {
                continue;
            }

            // drawMarker and drawDefaultDot both set their own colours, so sharing dotPaint
            // between them is fine.
            if (start != level)
            {
            	drawMarker(canvas, posX, posY, capsule);
            }
            else
            {
            	drawDefaultDot(canvas, posX, posY, capsule);
            }
        }
    }
    
    //
    // Draws a marker with a callout for a new waypoint on the anchor in state 1
    //
    @Override
    public void onAttach(MapViewport viewport, Anchor anchor)
    {
    	// Any other anchor state draws nothing.
    	if (anchor.state == 1)
    	{
    		Canvas canvas = viewport.canvas;
    		
    		this.ensurePaints();
    		
    		// The callout tip is placed at the top of the 6 px marker, so the pointer touches the
    		// marker instead of covering it.
    		int bottom = drawMarker(canvas, anchor.col, anchor.row, dotPaint);
    		drawCallout(canvas, anchor.col, bottom, "Click for New WayPoint", arrowPath, fillPaint, strokePaint, labelPaint);
    	}
    }
    
    //
    // Finds the track point, else the waypoint, near the screen x and y position
    //
    @Override
    public void moveTracker(MapViewport viewport, TrackPainter trackPainter, int screenX, int screenY, int result[])
    {
        int segIndex  = -1;
        int offset    = -1;
        
        // The result starts as (-1, -1) and changes only on a hit. result must hold at least two
        // entries.
        result[0] = -1;
        result[1] = -1;
        
        // Background buffer offset
        MercPoint origin = viewport.getOrigin();
        int bufLeft = origin.mercX;
        int bufTop = origin.mercY;
        
        // Centered at screen coordinates
        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int midX = (vpLeft + vpRight) / 2;
        int midY = (vpTop + vpBottom) / 2;
        
        int zoom = viewport.getZoom() - trackPainter.getCount();
        boolean pixelBased = true;
        if (zoom < 0)
        {
            zoom = -zoom;
            pixelBased = false;
        }
        
        int hitRadius = 16;
        int left   = screenX - hitRadius;
        int top    = screenY - hitRadius;
        int hits = 0;
        
        int mercX;
        int mercY;
        int worldX, worldY;
        int posX, posY;
        
        // Track points are scanned from the last one backward. Among equally close points the
        // highest index wins, and the four-hit cap counts from the newest point.
        int bestDistance = Math.abs(vpBottom - vpTop) + Math.abs(vpRight - vpLeft) + 10;
        
        IntList xs = trackPainter.getViewport();
        IntList ys = trackPainter.getBounds();

        // x and y come from the painter's two parallel lists. Unlike drawTrackSegments, a length
        // mismatch is not checked here.
        for (int j = xs.count() - 1; j >= 0 ; j--)
        {
            // Get screen and world coordinates:
            mercX = xs.get(j);
            worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
            posX = worldX - bufLeft + midX;

            if (posX < vpLeft || posX >= vpRight)
            {
                continue;
            }
        
            mercY = ys.get(j);
            worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;
            posY = worldY - bufTop + midY;
        
            if (posY < vpTop || posY >= vpBottom)
            {
                continue;
            }
            
            if (GeoMath.rectContains(left, top, hitRadius * 2, hitRadius * 2, posX, posY) == true)
            {    
            	int od = Math.abs(screenX - posX) + Math.abs(screenY - posY);
            	if (od < bestDistance)
            	{
            		bestDistance = od;
            		offset = j;
            	}
            	hits++;
            	if (hits >= 4)
            	{
            		break;
            	}
            }
        }
        
        // A track-point hit is reported as (0, j) and takes priority. Painter waypoints are
        // searched only when no track point was hit, and are reported as (1, index).
        if (offset != -1)
        {
        	segIndex = 0;
        }
        else
        {
            WaypointCollection points = trackPainter.getPoints();
        	if (points != null)
        	{
        		int index = hitWaypoint(viewport, points, screenX, screenY, 0, points.size() - 1);
        		if (index != -1)
        		{
        			segIndex = 1;
                    offset = index;
        		}
        	}
        }
        
        if (offset != -1)
        {
            result[0] = segIndex;
            result[1] = offset;
        }
    }
    
    //
    // Draws the edges of a track and, if asked, the line from its
    // last point to the end point
    //
    @Override
    public void onTouchDown(MapViewport viewport,
    						Resort resort,
    						Track track, 
    						int stdColor,
    						boolean puckEnabled)
    {
        FloatList lengths, bearings;
        float speed, bearing;
        Edge edge;
        AppSettings instance;
        String distanceUnit;
        boolean edgeText;
    	Paint capsule;
        
        // The canvas and route paint are fetched outside the try block, so a failure there is not
        // caught by it.
        Canvas   canvas      = viewport.getCanvas();
        
        capsule = getRoutePaint();
        capsule.setColor(stdColor);
        
        try
        {    
	        if (track != null)
	        {
	            lengths = track.getLengths();
	            bearings = track.getBearings();
	            
	    		// limit is the number of stored lengths. Edges beyond it are drawn without a
	    		// label.
	    		int limit  = lengths != null ? lengths.getSize() : 0;
	
	            instance = AppSettings.getInstance();
	    		// Labels need both lists and edge text on. Otherwise the label paints stay null
	    		// and no label is drawn.
	    		edgeText   = lengths != null && bearings != null && instance.isEdgeTextEnabled() == true;
	    		
	    		Paint labelText, labelFill, labelOutline;
	    		
	    		// Paints for the speed and bearing labels
	    		if (edgeText == true)
	    		{
	    			distanceUnit  = instance.getDistanceUnitName();
	    			labelText = getTextPaint();
	    			labelFill = getLabelFillPaint();
	    			labelOutline = getOutlinePaint();
	    		}
	    		else
	    		{
	    			distanceUnit  = null;
	    			labelText = null;
	    			labelFill = null;
	    			labelOutline = null;
	    		}
	            
	            MercPoint origin = viewport.getOrigin();
		        int bufLeft = origin.mercX;
		        int bufTop = origin.mercY;
	
	            int vpLeft   = viewport.left;
	            int vpTop    = viewport.top;
	            int vpRight  = viewport.right;
	            int vpBottom = viewport.bottom;
	
	            int screenX = (vpLeft + vpRight) / 2;
	            int screenY = (vpTop + vpBottom) / 2;
	
	            int x1, y1, x2, y2;
	            int mercX1, mercY1;
	            
	            int viewZoom = viewport.getZoom();
	            int trackZoom = track.getZoom();
	        
	            // Example: view zoom 14 with track zoom 16 gives -2, so edge coordinates are
	            // shifted right by 2 (800 becomes 200) before the buffer offset and centre are
	            // applied.
	            int zoom = viewZoom - trackZoom;
	            boolean preferPixels = true;
	            if (zoom < 0)
	            {
	                // Going down from the current level to the next
	                zoom = -zoom;
	                preferPixels = false;
	            }        
	            
	            boolean inview;
	            
	    		// Starts at -1 and is increased before each edge, so the first edge reads label
	    		// index 0.
	    		int segs = -1;
	        
	            int startX, startY, nextX, nextY;
	            Enumeration en = track.enumerateEdges();
	            while (en.hasMoreElements() == true)
	            {
	                segs++;
	                // Get screen and world coordinates:
	                edge = (Edge)en.nextElement();
	                
	                // Fetch all colums for start and end of the segment
	                int ix = edge.startX;
	                int iy = edge.startY;
	                int nx = edge.endX;
	                int ny = edge.endY;
	                
	                // Project start and end x and y
	                startX = preferPixels == true ? ix << zoom : ix >> zoom;
	                startY= preferPixels == true ? iy << zoom : iy >> zoom;
	                
	                // Same screen mapping as everywhere in this class: minus the buffer origin,
	                // plus the viewport centre.
	                startX = startX - bufLeft + screenX;
	                startY = startY - bufTop + screenY;
	                                
	                inview = false;
	                if ((startX >= vpLeft || startX < vpRight) == true)
	                {
	                    if ((startY >= vpTop || startY < vpBottom) == true)
	                    {
	                        inview = true;
	                    }
	                }
	                
	                nextX = preferPixels == true ? nx << zoom : nx >> zoom;
	                nextY= preferPixels == true ? ny << zoom : ny >> zoom;
	                
	                nextX = nextX - bufLeft + screenX;
	                nextY = nextY - bufTop + screenY;
	                
	                if (inview == false)
	                {
	                    if ((nextX >= vpLeft || nextX < vpRight) == true)
	                    {
	                        if ((nextY >= vpTop || nextY < vpBottom) == true)
	                        {
	                            inview = true;
	                        }
	                    }
	                }
	                if (inview == true)
	                {
	                    canvas.drawLine(startX, startY, nextX, nextY, capsule);                    
	                    // Show speed and bearing
	                    if (edgeText == true && segs < limit)
	                    {
	                    	int lx = (startX + nextX) / 2;
	                    	int ly = (startY + nextY) / 2;
	                    	speed   = lengths.get(segs);
	                    	bearing = bearings.get(segs);
	                    	drawLabelBox(canvas, 
                    			         instance.formatSpeed((double)speed) + " " + distanceUnit +
                    			         ", " + instance.formatDegrees(bearing), 
                    			         lx, ly, labelText, labelFill, labelOutline);
	                    }
	                }
	            }
	        
	            // Draw segment from the last point to the end point only if asked
	            if (puckEnabled == false)
	            {
	            	return;
	            }
	            
	            // The extra line needs a track end. Without one, nothing more is drawn.
	            MercPoint end = track.getEnd();
	            if (end == null)
	            {
	            	return;
	            }
	            int mx1 = -1;
	            int my1 = -1;
	            
	            boolean startPointPresent = false;
	            // The extra line starts at the end of the last edge. If there are no edges, it
	            // starts at the track's start point instead. If neither exists, the line is
	            // skipped.
	            Vector tracks = track.getEdges();
	            if (tracks != null && tracks.size() > 0)
	            {
	                edge = (Edge)tracks.elementAt(tracks.size() - 1);
	                mx1 = edge.endX;
	                my1 = edge.endY;
	                startPointPresent = true;
	            }
	            else
	            {
	                MercPoint start1 = track.getStart();
	                if (start1 != null)
	                {
	                    mx1 = start1.mercX;
	                    my1 = start1.mercY;                    
	                    startPointPresent = true;
	                }
	            }
	            
	            if (startPointPresent == true)
	            {
	                int worldX, worldY;
	                
	                mercX1 = end.mercX;
	                mercY1 = end.mercY;
	    
	                // The start point is projected here and the end point below, each with the
	                // same shift and offset as the edges.
	                worldX = preferPixels == true ? mx1 << zoom : mx1 >> zoom;
	                worldY = preferPixels == true ? my1 << zoom : my1 >> zoom;
	                
	                // Default is not in view port
	                inview = false;
	                
	                // offsets into buffer
	                worldX -= bufLeft;
	                worldY -= bufTop;
	
	                // projection on the viewport
	                x1 = worldX + screenX;
	                y1 = worldY + screenY;
	
	                if ((x1 >= vpLeft || x1 < vpRight) == true)
	                {
	                    if ((y1 >= vpTop || y1 < vpBottom) == true)
	                    {
	                        inview = true;
	                    }
	                }
	                
	                worldX = preferPixels == true ? mercX1 << zoom : mercX1 >> zoom;
	                worldY = preferPixels == true ? mercY1 << zoom : mercY1 >> zoom;
	                
	                // offsets into buffer
	                worldX -= bufLeft;
	                worldY -= bufTop;
	
	                // projection on the viewport
	                x2 = worldX + screenX;
	                y2 = worldY + screenY;
	
	                if (inview == false)
	                {
	                    if ((x2 >= vpLeft || x2 < vpRight))
	                    {
	                        if ((y2 >= vpTop || y2 < vpBottom))
	                        {
	                            inview = true;
	                        }
	                    }
	                }
	                
	                if (inview == true)
	                {
	                    canvas.drawLine(x1, y1, x2, y2, capsule);
	                }
	            }
	        }
        }
        catch(Exception ignore)
        {
        	// Drawing errors are ignored
        }
    }
    
    //
    // Draws the track segments without labels, then its handles and points
    //
    @Override
    public void onTouchUp(MapViewport viewport, Resort resort, TrackPainter painter, int stdColor)
    {
    	// Labels are switched off (useTrackSpeed true) and neither point markers nor the bearing
    	// line are drawn. Only the plain polyline is drawn, using the paint's existing dotPaint
    	// state.
    	this.drawTrackSegments(viewport, resort, painter, stdColor, 0, false, true);
    	WaypointCollection edgeIndex = painter.getEdgeIndex();
        if (edgeIndex != null)
        {        	
            // Edge handles are drawn with the painter's level highlighted. moveHandle runs
            // ensurePaints, so this works even if no paint existed yet.
            this.moveHandle(viewport, edgeIndex, 0, edgeIndex.size() - 1, painter.getLevel());
        }
        WaypointCollection points = painter.getPoints();
        if (points != null)
        {            
            // Ordinary points are drawn without a highlight.
            this.moveHandle(viewport, points, 0, points.size() - 1, -1);
        }
    }
    
    //
    // Draws all the points and the lines between two in sequence
    //
    @Override
    public void onTouchMove(MapViewport viewport, Resort resort, TrackPainter trackPainter, int stdColor, int bearingEnabled)
    {
    	// Needed because drawTrackSegments is called with drawPoints true, which draws markers
    	// with dotPaint.
    	this.ensurePaints();
        
        try
        {
            if (trackPainter == null)
            {
            	return;
            }
            
            // Here labels are allowed, points get markers, and the caller's bearingEnabled flag
            // decides whether the dashed line to the centre is drawn. Any exception, including a
            // list length mismatch, ends drawing silently.
            this.drawTrackSegments(viewport, resort, trackPainter, stdColor, bearingEnabled, true, false);
            WaypointCollection points = trackPainter.getPoints();
            if (points != null)
            {
            	this.moveHandle(viewport, points, 0, points.size() - 1, -1);
            }
        }
        catch(Exception ignore)
        {
        	// Drawing errors are ignored
        }
    }
    
    /**
     * Draws the centre crosshair. The on flag changes only how far the ticks reach beyond the
     * circle. Example at density 2: circle radius 10, ticks 4 px inward, and 80 px outward when on
     * or 4 px when off.
     */
    @Override
    public void setEnabled(MapViewport viewport, boolean on)
    {
        final Canvas canvas = viewport.getCanvas();

        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int screenX = (vpLeft + vpRight) / 2;
        int screenY = (vpTop + vpBottom) / 2;
        
        // Draw a crosshair at mid point of the viewport
        drawCrosshair(canvas, screenX, screenY, this.getOuterRadius(), this.getInnerRadius(), this.radiusFor(on));
    }
    
    //
    // Draws the callout of the selected point
    //
    @Override
    public void transform(Navigator navigator, MapViewport viewport, TrackPainter trackPainter, Track track, Matrix mtx)
    {
        // The navigator's segment index chooses the collection and its offset chooses the point.
        // Either being -1 draws nothing.
        int level = navigator.getSegmentIndex();
        if (level == -1)
        {
        	return;
        }
        
        WaypointCollection waypoints = null;
        Waypoint point = null;
        
        int index = navigator.getSegmentOffset();
        if (index == -1)
        {
           return;
        }  
        
        // Based on the type of segment pick the collection holding the point
        switch (level)
        {
            // Levels 0 to 2 are navigator routes. Levels 3 and 4 match the codes dragTracker
            // writes for painter edge handles and painter points.
            case 0:
            case 1:
            case 2:
                waypoints = navigator.getRouteFor(level);
                break;
            // Level 5 is the track's own index.
            case 3:
                if (trackPainter != null)
                {
                    waypoints = trackPainter.getEdgeIndex();
                }
                break;
            case 4:
                if (trackPainter != null)
                {
                    waypoints = trackPainter.getPoints();
                }
                break;
            case 5:
                if (track != null)
                {
                    waypoints = track.getIndex();
                }
                break;
            // Unknown levels leave the collection null, so the bounds check below returns.
            default:
                break;
        }

        // Get the side
        int size = waypoints != null ? waypoints.size() : 0;
        
        // Ensure offset in bounds:
        if (index < 0 || index >= size)
        {
        	return;
        }
        
        // Get mecator values
        point = waypoints.waypointAt(index);
        // An index offset of -1 is treated as having no zoom, so nothing is drawn.
        int offsetZoom = waypoints.getIndexOffset();
        if (point == null || offsetZoom == -1)
        {
            return;
        }
        
        Canvas canvas = viewport.getCanvas();
        
        // Background buffer offset
        MercPoint origin = viewport.getOrigin();
        int bufLeft = origin.mercX;
        int bufTop = origin.mercY;
        
        // Screen position
        int vpLeft   = viewport.left;
        int vpTop    = viewport.top;
        int vpRight  = viewport.right;
        int vpBottom = viewport.bottom;

        int midX = (vpLeft + vpRight) / 2;
        int midY = (vpTop + vpBottom) / 2;
        
        int zoom = viewport.getZoom() - offsetZoom;
        boolean pixelBased = true;
        if (zoom < 0)
        {
            zoom = -zoom;
            pixelBased = false;
        }
        
        // Get screen and world coordinates:
        int mercX = point.getNumber();
        int worldX = pixelBased == true ? mercX << zoom: mercX >> zoom;
        int posX = worldX - bufLeft + midX;

        if (posX < vpLeft || posX >= vpRight)
        {
            return;
        }
    
        int mercY = point.getKind();
        int worldY = pixelBased == true ? mercY << zoom: mercY >> zoom;
        int posY = worldY - bufTop + midY;
    
        if (posY < vpTop || posY >= vpBottom)
        {
            return;
        }

        // Moves the tip up by the 6 px marker radius, so the callout points at the top of the
        // marker.
        posY -= 6;
        if (mtx != null)
        {
        	// Matrix.mapPoints rewrites the float array in place, so the point goes through the
        	// static two-element scratch array and is truncated back to int.
        	scratch[0] = posX;
        	scratch[1] = posY;      
        	mtx.mapPoints(scratch);
        	posX = (int)scratch[0];
        	posY = (int)scratch[1];
        }
        
        // ensurePaints runs only after every early return, so the callout paints and path exist
        // before drawCallout.
        this.ensurePaints();
        drawCallout(canvas, posX, posY, point.getName(), this.arrowPath, this.fillPaint, this.strokePaint, labelPaint);
    }
    
    //
    // Draws the points of the route of the given kind
    //
    @Override
    public void onKey(Navigator navigator, MapViewport viewport, short id)
    {
        // The key id selects the route kind directly. With no route, nothing is drawn.
        WaypointCollection points = navigator.getRouteFor(id);
        if (points == null)
        {
            return;
        }
        
        int start = 0;
        int end = points.size() - 1;
        
        // Id 1 is limited to the navigator's range, as in pickPoint. An out-of-range bound draws
        // nothing.
        if (id == 1)
        {
            start = navigator.getRangeStart();

            end = navigator.getRangeEnd();

            if (start < 0 || end >= points.size())
            {
                return;
            }
        }
        
        this.moveHandle(viewport, points, start, end, -1);        
    }
    
    /**
     * Checks whether the secondary origin lies within a 32x32 box centred on (x, y). Returns false
     * when there is no secondary origin.
     */
    @Override
    public boolean contains(MapViewport viewport, int x, int y)
    {
    	boolean inside = false;
    	int rectWidth = 32;
        MercPoint bp = viewport.getSecondaryOrigin();
        
        if (bp != null)
        {
	        // Check the box around x and y against the secondary origin
	        int vpLeft   = viewport.left;
	        int vpTop    = viewport.top;
	        int vpRight  = viewport.right;
	        int vpBottom = viewport.bottom;
	
	        int screenX = (vpLeft + vpRight) / 2;
	        int screenY = (vpTop + vpBottom) / 2;
        
	        MercPoint o = viewport.getOrigin();
	        int zbrect = x - (rectWidth >> 1);
	        int ztrect = y - (rectWidth >> 1);
	        // The secondary origin is placed relative to the main origin and the viewport centre
	        // without a zoom shift, so both origins must be in the same pixel space.
	        inside = GeoMath.rectContains(zbrect, ztrect, rectWidth, rectWidth, bp.mercX - o.mercX + screenX, bp.mercY - o.mercY + screenY);
        }
        return inside;        
    }
    
    /**
     * Looks for a drag target on the painter: edge handles first, then ordinary points. result
     * holds (kind, index), stays (-1, -1) when nothing is hit, and must have at least two entries.
     */
    @Override
    public void dragTracker(MapViewport viewport, 
			    			TrackPainter trackPainter,
			    			int screenX,
			    			int screenY, 
			    			int[] result)
    {
        // Edge index    
        int offset = -1;
        
        result[0] = -1;
        result[1] = -1;
    
	    WaypointCollection edged = trackPainter.getEdgeIndex();
	    if (edged != null)
	    {
	    	offset = hitWaypoint(viewport, edged, screenX, screenY, 0, edged.size() - 1);
	    	if (offset != -1)
	    	{
                // Code 3 marks an edge handle, the same code transform uses to read getEdgeIndex.
                // Returning here means an edge hit always wins over a point hit.
                result[0] = 3;
                result[1] = offset;
                return;
	    	}
	    }
        
	    WaypointCollection points = trackPainter.getPoints();
	    if (points != null)
	    {
	    	offset = hitWaypoint(viewport, points, screenX, screenY, 0, points.size() - 1);
	    	if (offset != -1)
	    	{
	            // Code 4 marks a painter point, the same code transform uses to read getPoints.
	            result[0] = 4;
	            result[1] = offset;
	    	}
	    }
    }
}
