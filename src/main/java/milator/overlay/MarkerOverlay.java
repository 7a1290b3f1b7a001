/*
 * Renders a tile map background and a location marker onto a MapViewport canvas, and converts
 * between screen pixels, Mercator pixels and lat/lon. draw finds the tile under the viewport's
 * projected point and walks SpiralTable's centre-first offsets. It skips tiles outside the
 * viewport, fetches the rest from the TileProvider into reusable Tile slots, then blits them.
 * applyMatrix places the provider's location icon, optionally with a direction wedge and arrow
 * line. SpiralTable.build must have run before the first draw, because the slot counts and offsets
 * come from its tables.
 */
package milator.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.util.Log;
import milator.geo.Point;
import milator.geo.PointProvider;
import milator.globalarea.ZoomFilter;
import milator.storage.DeviceInfo;
import milator.util.MercatorProjection;

//
// Draws map tiles from a tile provider, plus the location marker.
//
public class MarkerOverlay extends MapDrawing {
    
    // When set, pending tile loads are cancelled whenever the zoom
    // or the center tile changes.
    private static boolean checkPosition = true;
    /**
     * This two-element buffer is reused for Matrix.mapPoints, so applyMatrix allocates nothing per
     * frame. Being static, it is shared by every instance.
     */
    private static float[] scratchPoints = new float[2];
    /**
     * These are filled from the icon in getCachedBitmap and stay -1 until an icon has been loaded.
     */
    private static int bitmapWidth = -1;
    private static int bitmapHeight = -1;
    private static Bitmap cachedBitmap = null;
    
    /**
     * draw, setTileFilter and isActive treat a null source as nothing to do.
     */
    private TileProvider source = null;
    private Paint tilePaint; 
    
    // Tile slots for the unrotated and the rotated view.
    private Tile [] tiles = null;
    /**
     * Each array is allocated lazily by getTiles, sized by its SpiralTable count, and kept for
     * later frames.
     */
    private Tile [] altTiles = null;
    
    // Last center tile and zoom.
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Holds the zoom seen by the last draw. The initial -1 makes the first draw with checkPosition
     * set cancel pending loads.
     */
    private int lastState = -1;
    /**
     * Set through setMode within 0..255; it also decides isOpaque.
     */
    private int alpha = 0xFF;
    
    //
    // Arrow shape stamped along the direction line.
    //
    private Path arrowPath = null;
    
    //
    // Paint object to draw the direction of the cursor.
    //
    private Paint dashPaint = null;
    
    /**
     * Allocated on the first arc draw and reused afterwards.
     */
    private RectF arcRect = null;
    private Paint fillPaint = null;
    
    // Fixed size values for arc drawing, derived from the screen
    // density.
    private int arcWidth = -1;
    private int arcHeight = -1;
    
    public MarkerOverlay(TileProvider source) 
    {
        this.source = source;
        tiles = null;
        altTiles = null;
        tilePaint = new Paint();
        tilePaint.setFilterBitmap(true);
  
        lastX = -1;
        lastY = -1;
        lastState = -1;
        alpha = 0xFF;
    }
    
    /**
     * Built once: a closed outline 8 units wide whose tip is at (0,-8), so it points toward
     * negative y. It serves as the stamp for the direction line.
     */
    private Path getArrowPath() {
        if (arrowPath == null) {
            Path arrow = new Path();
            arrow.moveTo( 4,  4);
            arrow.lineTo( 4, -4);
            arrow.lineTo( 0, -8);
            arrow.lineTo(-4, -4);
            arrow.lineTo(-4,  4);
            arrow.lineTo( 0,  0);
            arrow.close();
            arrowPath = arrow;
        }
        return arrowPath;
    }
    
    //
    // Draw the bitmap. 
    //
    private void drawTile(Canvas canvas, int destX, int destY) {
        
        // The icon is anchored bottom-centre on the destination point. For destX 100, destY 200
        // and a 32x40 icon, its top-left lands at (84, 160).
        Bitmap cachedBitmap = getCachedBitmap();
        
        // If the provider has no icon, nothing is drawn, and the next call asks the provider
        // again.
        if (cachedBitmap == null)
            return;
        
        int x = destX - (bitmapWidth/2);
        int y = destY - bitmapHeight;
        
        // Draw the bitmap.
        canvas.drawBitmap(cachedBitmap, x, y, tilePaint);
    }
    
    /**
     * getCount reads SpiralTable's built order arrays, so the tables must exist before the first
     * call. The slots are then reused across frames.
     */
    private Tile [] getTiles(boolean useAltTable) {
       
        int tileCount = 0;
        
        if (useAltTable == false) {
            Tile [] result = tiles;
            
            if (result == null) {
                tileCount = SpiralTable.getCount(useAltTable);
                tiles = new Tile[tileCount];
                for (int i = 0; i < tileCount; i++) {
                    tiles[i] = new Tile(this);
                }
                
                result = tiles;
            }
            
            return result;
        }
        else {
            Tile [] result = altTiles;
            
            if (result == null) {
                
                tileCount = SpiralTable.getCount(useAltTable);
                altTiles = new Tile[tileCount];
                for (int i = 0; i < tileCount; i++) {
                    altTiles[i] = new Tile(this);
                }
                
                result = altTiles;
            }
            
            return result;
        }
    }
    
    private Paint getDashPaint() {
        if (dashPaint == null) {
            dashPaint = new Paint();
            dashPaint.setAntiAlias(true);
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(4 * DeviceInfo.getDensity());
            dashPaint.setColor(0xFF4E387E);
            // Stamps the arrow every 12 pixels along the line, starting 1 pixel in. TRANSLATE
            // moves each copy without rotating it to the line's direction.
            PathDashPathEffect dashPath = new PathDashPathEffect(getArrowPath(), 12, 1, PathDashPathEffect.Style.TRANSLATE);
            dashPaint.setPathEffect(dashPath);
        }
        return dashPaint;
    }
    
    private Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0x776E7273);
        }
        
        return fillPaint;
    }
    
    private int getArcWidth() {
        // Computed once and then cached, with -1 meaning not yet computed. At density 2 this gives
        // 120 pixels.
        if (arcWidth == -1) {
            // Scaled by the screen density.
            arcWidth = (int)(60 * DeviceInfo.getDensity());
        }
        
        return arcWidth;
    }
    
    private int getArcHeight() {
        if (arcHeight == -1) {
            arcHeight = (int)(80 * DeviceInfo.getDensity());
        }
        
        return arcHeight;
    }
    
    /**
     * Loaded once from the provider. A null result stays null, so later calls retry. Once set, it
     * is static and never refreshed, so all instances share the first icon loaded.
     */
    private Bitmap getCachedBitmap() {
        if (cachedBitmap == null) {
            cachedBitmap = source.getLocationIcon();
            if (cachedBitmap != null) {
                bitmapWidth = cachedBitmap.getWidth();
                bitmapHeight = cachedBitmap.getHeight();
            }
        }
        
        return cachedBitmap;
    }
    
    /**
     * True from alpha 244 upward. This value is passed to getTile and decides whether isActive
     * defers to tile availability.
     */
    private boolean isOpaque() {
        return (alpha >= 0xf4);
    }

    /**
     * Places the point relative to the viewport centre. With a viewport of 0,0,480,800 the centre
     * is (240,400), so a point 10 Mercator pixels right of the origin maps to x 250.
     */
    @Override
    public MercPoint toPoint(MapViewport viewport, PointProvider centerPoint) {
        
        MercPoint topLeft = viewport.getOrigin();
        Point pt = centerPoint.getPoint();

        MercPoint merc = MercatorProjection.latLngToPixel(pt.getX(), pt.getY(), viewport.getZoom());
        int x = merc.mercX;
        int y = merc.mercY;
        
        int left = viewport.left;
        int top = viewport.top;
        int w = viewport.right;
        int h = viewport.bottom;
        int centerX = (left + w) / 2;
        int centerY = (top + h) / 2;
        
        y = centerY + y - topLeft.mercY;
        x = centerX + x - topLeft.mercX;
        
        return new MercPoint(x, y); 
    }

    @Override
    public void setMode(int mode) { 
        // Set alpha values for this bitmap.
        if (mode >= 0 && mode <= 255) {
            this.alpha = mode;
            tilePaint.setAlpha(mode);
        }
    }
    
    @Override
    public void setTileFilter(ZoomFilter filter) {
        if (source != null) {
            source.setZoomFilter(filter);
        }
    }
    
    //
    // Draw the tile background.
    //
    @Override
    public void draw(MapViewport viewport) {
        
        // Any exception ends this frame's drawing silently, leaving whatever was already drawn.
        try {
            boolean isOpaque = isOpaque();
            
            Canvas canvas = viewport.getCanvas();
            
            int left = viewport.left;
            int top = viewport.top;
            int w = viewport.right;
            int h = viewport.bottom;
            int centerX = (left + w) / 2;
            int centerY = (top + h) / 2;
            
            Point geoPt = viewport.getProjection().getPoint();
            
            // With no projected point, or a source that is not ready, the background is left
            // undrawn.
            if (geoPt != null) {
                if (source != null && source.isReady() == true) {
                    boolean useAltTable = false;
                    int zoom = viewport.getZoom();
                    
                    // Indices [0] and [1] are used as the centre tile's column and row, and [2]
                    // and [3] as the point's pixel offset inside that tile.
                    int [] result = TileMath.latLonToTile(geoPt.getX(), geoPt.getY(), zoom);
                
                    // Pending loads are cancelled on a zoom change, or, at the same zoom, when the
                    // centre tile's column or row changes. Panning within one tile keeps them.
                    if (MarkerOverlay.checkPosition) {
                        int state = viewport.getZoom();
                        boolean cancel = false;
                
                        if (state != this.lastState) {
                            this.source.cancel();
                        }
                        else {
                            if (result[0] != this.lastX) {
                                cancel = true;
                            }
                    
                            if (result[1] != this.lastY) {
                                cancel = true;
                            }
                    
                            if (cancel) {
                                this.source.cancel();
                            }
                        }
                
                        this.lastState = state;
                        this.lastX = result[0];
                        this.lastY = result[1];
                    }

                    // Places the centre tile so that the point lands on the viewport centre.
                    // centerX 240 with an in-tile offset of 100 puts the tile's left edge at 140.
                    int centerTileLeft = centerX - result[2];
                    int centerTileTop = centerY - result[3];
                    
                    // A rotated view needs the larger tile table.
                    if (viewport.rotation != 0.0f) {
                        useAltTable = true;
                    }
                    
                    // Get tile table.
                    Tile [] tileTable = getTiles(useAltTable);
                    // These tables and tileTable share one cell index. orderTable lists cells
                    // nearest the centre first, so central tiles are requested first.
                    int [] orderTable = SpiralTable.getOrder(useAltTable);
                    int [] dxTable = SpiralTable.getDx(useAltTable);
                    int [] dyTable = SpiralTable.getDy(useAltTable);

                    int tileCount = orderTable.length;
                    int hits = 0;
                    for (int i = 0; i < tileCount; i++) {
                        try {
                            int tile = orderTable[i];

                            // Neighbours sit whole 256-pixel tiles away from the centre tile; dx
                            // -1 from a left edge of 140 gives -116.
                            int tileLeft = centerTileLeft + dxTable[tile] * 256;
                            int tileTop = centerTileTop + dyTable[tile] * 256;
                        
                            // Clip some of the tiles we don't need to load.
                            if (tileLeft + 256 < left || tileLeft >= w || tileTop + 256 < top || tileTop >= h) {
                                tileTable[tile].bitmap = null;

                                continue;
                            }

                            // Cleared before the fetch, so an exception from getTile leaves no
                            // stale bitmap in this slot.
                            tileTable[tile].bitmap = null;
                            // The tile coordinates are the centre tile plus the cell offset, at
                            // the viewport's current zoom.
                            Bitmap bm = source.getTile(result[0] + dxTable[tile], result[1] + dyTable[tile], viewport.getZoom(), isOpaque);

                            // Remember tile, count it.
                            tileTable[tile].bitmap = bm;
                            hits++;

                            // Map the bitmap to the current position.
                            if (bm != null) {
                                // Set the screen location where you will draw the tile for this tile.
                                tileTable[tile].screenX = tileLeft;
                                tileTable[tile].screenY = tileTop;
                            }
                            
                        } catch (Exception ex) {
                            // Skip tiles that fail to load.
                            Log.w("MarkerOverlay", "Tile load failed", ex);
                        }
                    }
                    
                    // Draw the loaded tiles.
                    for (int i = 0; i < tileCount; i++) {
                        if (tileTable[i].bitmap != null) {
                            canvas.drawBitmap(tileTable[i].bitmap, tileTable[i].screenX, tileTable[i].screenY, tilePaint);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Drawing failures are ignored.
        }
    }
    
    //
    // Draw the location marker, mapped through the given matrix.
    //
    @Override
    public void applyMatrix(MapViewport viewport, Matrix matrix, boolean showArc) {
        // The secondary origin is used as the marker's Mercator position; without it nothing is
        // drawn.
        MercPoint topLeft = viewport.getSecondaryOrigin();
        
        if (topLeft == null) {
            return;
        }

        Canvas canvas = viewport.getCanvas();
        MercPoint _topLeft = viewport.getOrigin();
        
        int left = viewport.left;
        int top = viewport.top;
        int w = viewport.right;
        int h = viewport.bottom;
        int centerX = (left + w) / 2;
        int centerY = (top + h) / 2;

        // This is the marker's screen position before rotation: a marker 20 Mercator pixels right
        // of the origin, with centerX 240, gives x 260.
        int x = topLeft.mercX - _topLeft.mercX + centerX;
        int y = topLeft.mercY - _topLeft.mercY + centerY;
            
        // Only do the matrix mapping if it has considerable movement.
        // Stops a jittery display when we're not rotating.
        if (Math.abs(x - centerX) > 5 || Math.abs(y - centerY) > 5) {
            if (matrix != null) {
                scratchPoints[0] = x;
                scratchPoints[1] = y;
                // The mapping is done in place in the shared buffer, and the int casts truncate
                // the result.
                matrix.mapPoints(scratchPoints);
                x = (int)scratchPoints[0];
                y = (int)scratchPoints[1];
            }
        }
            
        drawTile(canvas, x, y);

        // The box is 2*arcWidth wide and 2*arcHeight tall around the marker. Canvas angles run
        // clockwise from the positive x axis, so 225° plus a 90° sweep with useCenter gives a
        // wedge opening straight up.
        if (showArc) {
            // Draw the "pac-man" arc.
            if (this.arcRect == null) {
                this.arcRect = new RectF();
            }
            
            int OVAL_RADIUS_X = getArcWidth();
            int OVAL_RADIUS_Y = getArcHeight();

            this.arcRect.left = x - OVAL_RADIUS_X;
            this.arcRect.bottom = y + OVAL_RADIUS_Y;
            this.arcRect.right = x + OVAL_RADIUS_X;
            this.arcRect.top = y - OVAL_RADIUS_Y;

            Paint p = getFillPaint();
            canvas.drawArc(this.arcRect, 225f, 90f, true, p);

            // Draw the dashed line.
            canvas.drawLine(x, y, x, y-(OVAL_RADIUS_Y*2), getDashPaint());
        }
    }

    //
    // Move the current position by a distance in pixels in the given direction.
    //
    @Override
    public PointProvider locate(MapViewport viewport, int dir, int distance) {
        // Without a projection there is no position to move, so the result is null.
        if (viewport.getProjection() == null) {
            return null;
        }
        
        Point geoPt = viewport.getProjection().getPoint();
        MercPoint mercator = MercatorProjection.latLngToPixel(geoPt.getX(), geoPt.getY(), viewport.getZoom());

        // Direction 1 moves up, 2 down, 4 right and 8 left, all in Mercator pixels at the current
        // zoom. Any other value returns the same position, round-tripped through the projection.
        switch (dir) {
        case 1:
            mercator.mercY -= distance;
            break;
        case 2:
            mercator.mercY += distance;
            break;
        case 4:
            mercator.mercX += distance;
            break;
        case 8:
            mercator.mercX -= distance;
            break;
        default:
            break;
        }
        
        return MercatorProjection.pixelToLatLng(mercator, viewport.getZoom());
    }

    @Override
    // Returns true if we need to continue active rendering and processing.
    public boolean isActive(MapViewport viewport) { 
        // Not yet opaque: keep rendering.
        if (this.source != null) {
            // While the alpha is below 244, rendering stays active. Once opaque, the source
            // decides whether tiles for this viewport are still available.
            if (this.isOpaque() == false) {
                return true;
            } else {
                return this.source.isTileAvailable(viewport);
            }
        }
        
        return false;
    }
    
    // Offset the current position by dx/dy pixels.
    @Override
    public PointProvider snapPoint(MapViewport viewport, int dx, int dy) {
        // Unlike locate, this applies both offsets at once. A dx of 5 and dy of -3 move the point
        // right 5 and up 3 pixels.
        if (viewport.getProjection() == null) {
            return null;
        }
        
        Point geoPt = viewport.getProjection().getPoint();
        MercPoint mercator = MercatorProjection.latLngToPixel(geoPt.getX(), geoPt.getY(), viewport.getZoom());
        mercator.mercY += dy;
        mercator.mercX += dx;
        return MercatorProjection.pixelToLatLng(mercator, viewport.getZoom());
    }
    
    /**
     * Compute location from point in screen coordinates
     */
    @Override
    public PointProvider projectPoint(MapViewport viewport, int x, int y) {
        // This is the inverse of toPoint: screen x 300 with midX 240 and an origin x of 1000 gives
        // Mercator x 1060.
        MercPoint topLeft = viewport.getOrigin();
        
        int left = viewport.left;
        int top = viewport.top;
        int w = viewport.right;
        int h = viewport.bottom;
        int midX = (left + w) / 2;
        int midY = (top + h) / 2;
        
        x = topLeft.mercX + x - midX;
        y = topLeft.mercY + y - midY;
        
        // Map the screen point into pixel space, and that point
        // back to lat/lon.
        return MercatorProjection.pixelToLatLng(new MercPoint(x,y), viewport.zoom);
    }
}
