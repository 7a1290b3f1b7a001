/*
 * Walks an index forward and back over a route that a subclass supplies, and asks the shared
 * Navigator whether that route is the main route. On the main route, moves stay inside the
 * navigator's inclusive rangeStart..rangeEnd. On any other route, moves stay inside 0..size-1.
 * advance and retreat return the new index, or -1 with the index unchanged. hasNext and
 * hasPrevious apply the same tests without moving.
 */
package milator.overlay;

import milator.poi.WaypointCollection;

public abstract class BaseCursor {
    
    int index;

    public abstract WaypointCollection getRoute();

    final Navigator navigator;

    public BaseCursor(Navigator navigator) {
        this.navigator = navigator;
        // The index starts at 0 for every route, even when the main route's range starts higher.
        this.setIndex(0);
    }
    
    // Advance the route to the next point.
    public int advance() {
        WaypointCollection route = this.getRoute();
        
        // This is an identity comparison, so any slot that holds the same collection object as
        // mainRoute is held to the range. A null route while mainRoute is also null counts as main
        // but still fails the null check below.
        boolean isMain = (route == this.navigator.mainRoute);
        
        if (isMain == false) {
            if (route != null && (this.index+1) < route.size()) { 
                return ++this.index;
            }
        }
        else {
            // Restricted - range of main points.
            if (route != null && (this.index+1) <= this.navigator.rangeEnd && this.index >= this.navigator.rangeStart) {
                return ++this.index;
            }
        }
        
        return -1;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    // Retreat to the previous point in the route.
    public int retreat() {
        WaypointCollection route = this.getRoute();
        boolean isMain = (route == this.navigator.mainRoute);
        
        if (isMain == false) {
            // An index at or past the route's size cannot retreat, for example after the route has
            // shrunk.
            if (route != null && this.index > 0 && this.index < route.size()) {
                return --this.index;
            }
        }
        else {
            // Restricted - range of main points.
            if (route != null && this.index > this.navigator.rangeStart && this.index <= this.navigator.rangeEnd) {
                return --this.index;
            }
        }
        
        return -1;
    }
    
    public boolean hasNext() {
        WaypointCollection route = this.getRoute();
        boolean isMain = (route == this.navigator.mainRoute);

        boolean result = false;
        
        if (isMain == false) {
            result = route != null && (this.index+1) < route.size();
        } 
        else {
            // This mirrors advance's main-route test, so hasNext is true exactly when advance
            // would move.
            result = route != null && (this.index+1) <= this.navigator.rangeEnd && this.index >= this.navigator.rangeStart;
        }
        
        return result;
     }

    public boolean hasPrevious() {
        
        WaypointCollection route = this.getRoute();
        boolean isMain = (route == this.navigator.mainRoute);

        if (isMain == false) {
            return route != null && this.index > 0 && this.index < route.size();
        }
        else {
            return route != null && this.index > this.navigator.rangeStart && this.index <= this.navigator.rangeEnd;
        }
    }
}
