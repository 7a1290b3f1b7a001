package milator.overlay;

import milator.poi.WaypointCollection;

//
// This is just a cursor - it lets callers browse objects in a list.  The idea is that you
// can move forward or backward in a list using a cursor.
//
public interface Cursor2 {
    
    /**
     * May be null, and then no movement is possible.
     */
    public WaypointCollection getRoute();

    /**
     * advance and retreat return the new index, or -1 when the move is not allowed. The index is
     * left unchanged on -1.
     */
    public int advance();
    
    public void setIndex(int index);
    
    public int retreat();
    
    public boolean hasNext();
    
    public boolean hasPrevious();
    
    public void setSegment(int index);
}
