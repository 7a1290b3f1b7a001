/*
 * Holds four routes selected by a mode number (0 reverse, 1 main, 2 side, 3 bridge), the current
 * mode, and a position made of a segment index and an offset. It also keeps the index range that
 * limits cursor movement on the main route. configure installs a route for a mode, makes that mode
 * current and sets the position. Cursors read routes back through getRouteFor and write positions
 * through setIndices. Most position setters pass a segment index equal to their mode number;
 * setEndIndex uses 5, and setPosition takes any.
 */
package milator.overlay;

import milator.poi.WaypointCollection;

//
// Groups the routes that can be selected by mode, together with a
// position (segment and offset) and the cursors that walk them.
//
public class Navigator {
    
    // Selected route mode.
    private short mode = -1;
       
    // Selected segment.
    private int segmentIndex = -1;
    
    // Offset in the selected segment.
    private int segmentOffset = -1;
    
    // Routes, selected by mode.
    public WaypointCollection mainRoute = null;
    public WaypointCollection reverseRoute = null;
    
    /**
     * Created lazily by getLinkedCursor and reused on every later call.
     */
    Cursor2 cursor = null;
    
    public WaypointCollection sideRoute = null;
    
    public boolean locked = false;
    
    public WaypointCollection bridgeRoute = null; 
    
    /**
     * Inclusive bounds that BaseCursor applies to the main route. They stay -1 until setRange, or
     * configure with mode 1, sets them.
     */
    int rangeStart = -1;
    int rangeEnd = -1;
    
    private Cursor2 pathCursor = null;

    private void setMode(short mode) {
        this.mode = mode;
    }
    
    /**
     * Package-private so that cursors can record a position. No check is made that the index fits
     * any route.
     */
    final void setIndices(int segmentIndex, int segmentOffset) {
        this.segmentIndex = segmentIndex;
        this.segmentOffset = segmentOffset;
    }
    
    public short getMode() {
        return this.mode;
    }
    
    public void setPrimaryIndex(int segmentOffset) {
        this.setIndices(1, segmentOffset);
    }

    public void setPosition(int segment, int offset) {
        this.setIndices(segment, offset);
    }

    public void setMainRoute(WaypointCollection mainRoute) {
        this.mainRoute = mainRoute;
    }

    /**
     * The mode is set first for any value, and values outside 0..3 change only the mode. For mode
     * 1 the range spans the whole route, so 10 points give 0..9; the route must not be null there,
     * because size() is called on it.
     */
    public void configure(WaypointCollection sideRoute, int segmentOffset, short tile) {
        this.setMode(tile);
        short movingIndex = tile;
        
        if (movingIndex == 0) {  
            this.setReverseRoute(sideRoute);
            this.setDirectIndex(segmentOffset);
        } else if (movingIndex == 1) {
            this.setMainRoute(sideRoute);
            this.setPrimaryIndex(segmentOffset);
            this.setRange(0, sideRoute.size()-1);
        } else if (movingIndex == 2) {
            this.setSideRoute(sideRoute);
            this.setSideIndex(segmentOffset);
        } else if (movingIndex == 3) { 
            this.setBridgeRoute(sideRoute);
            this.setPosition(3, segmentOffset);
        }
    }
    
    public void setLocked(boolean locked) {
        // Locking or unlocking always discards the current position first.
        this.clearPosition();
        this.locked = locked;
    }

    public WaypointCollection getMainRoute() {
        return mainRoute;
    }

    public void setDirectIndex(int index) {
        this.setIndices(0, index);
    }
    
    public void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }
    
    public void setBridgeRoute(WaypointCollection bridge) {
        this.bridgeRoute = bridge;
    }

    public WaypointCollection getReverseRoute() {
        return reverseRoute;
    }

    public void setSideIndex(int index) {
        this.setIndices(2, index);
    }
    
    public void setReverseRoute(WaypointCollection inversePath) {
        this.reverseRoute = inversePath;
    }

    /**
     * Modes outside 0..3, including -1 and 5, give null, which the cursors treat as no movement.
     */
    public WaypointCollection getRouteFor(int mode) {
        WaypointCollection collection = null;
        
        switch (mode) {
        case 0:
            collection = this.reverseRoute;
            break;
            
        case 1:
            collection = this.mainRoute;
            break;
            
        case 2:
            collection = this.sideRoute;
            break;
            
        case 3:
            collection = this.bridgeRoute;
            break;
        }
        
        return collection;
    }
    
    //
    // Clear the side route.
    //
    public void reset() {
        // The collection is emptied before it is dropped, so any other holder of it also sees it
        // empty. If side mode was current, the mode returns to -1.
        if (this.sideRoute != null) {
            this.sideRoute.clear();
            this.sideRoute = null;
        }
        
        if (2 == this.getMode()) {
            this.setMode((short) -1);
        }
    }
    
    public void setSideRoute(WaypointCollection side) {
        sideRoute = side;
    }

    public void clearBridge() {
        this.bridgeRoute = null;
    }
    
    public void setEndIndex(int index) {
        this.setIndices(5, index);
    }
    
    public int getRangeStart() {
        return this.rangeStart;
    }
    
    // Get the cursor for the bridge route.
    public Cursor2 getCursor(int mode) {
        // Only mode 3 has a cursor here. It is created once, fixed to slot 3, and returned on
        // every later call; other modes give null.
        if (mode == 3) {
            if (this.pathCursor == null) {
                this.pathCursor = new IndexedCursor(this, 3);
            }
            return this.pathCursor;
        }
        return null;
    }

    public int getRangeEnd() {
        return this.rangeEnd;
    }
    
    // Get the linked cursor
    public Cursor2 getLinkedCursor() {
        if (this.cursor == null) {
            this.cursor = new LinkedCursor(this);
        }
        
        return this.cursor;
    }

    public boolean isPositionSet() { 
        // Both parts must be set. clearPosition and the initial values use -1 to mark no position.
        return this.segmentIndex != -1 && segmentOffset != -1;
    }

    // Clear the position (remove it)
    public void clearPosition() {
        this.segmentIndex = -1;
        this.segmentOffset = -1;
    }
    
    public int getSegmentIndex() {
        return this.segmentIndex;
    }
    
    public int getSegmentOffset() {
        return this.segmentOffset;
    }
}
