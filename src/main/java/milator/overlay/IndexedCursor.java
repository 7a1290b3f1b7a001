/*
 * A cursor bound to one fixed Navigator slot. It walks the route stored for that slot and records
 * positions as (slot, index) in the navigator, whatever mode is current.
 */
package milator.overlay;

import milator.poi.WaypointCollection;

public class IndexedCursor extends BaseCursor implements Cursor2 {
    
    final Navigator navigator3;
    int slot;
    
    IndexedCursor(Navigator navigator, int slot) {
        super(navigator);
        this.navigator3 = navigator;
        this.slot = slot;
    }
    
    // Get the route using the associated slot value.
    @Override
    public WaypointCollection getRoute() {
        return this.navigator3.getRouteFor(this.slot);
    }
    
    @Override
    public void setSegment(int index) {
        this.navigator3.setIndices(this.slot, index);
    }
}
