package milator.overlay;

import milator.poi.WaypointCollection;

//
// A cursor that links to the mode variable in a Navigator class instance.
//
public class LinkedCursor extends BaseCursor implements Cursor2 {
     
    final Navigator navigator2;
    
    LinkedCursor(Navigator navigator) {
        super(navigator);
        this.navigator2 = navigator;
    }

    /**
     * Reads the mode on every call, so a mode change switches routes while keeping the current
     * index.
     */
    @Override
    public WaypointCollection getRoute() {
        short mode = navigator2.getMode();
        return this.navigator2.getRouteFor(mode);
    }

    /**
     * Stores the current mode as the segment index.
     */
    @Override
    public void setSegment(int index) {
        short mode = navigator2.getMode();
        this.navigator2.setIndices(mode, index);
    }
}
