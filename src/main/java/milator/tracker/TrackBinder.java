/*
 * Binder that gives bound clients the TrackManager it was constructed with.
 */
package milator.tracker;

import android.os.Binder;

public class TrackBinder extends Binder {
    
    final TrackManager manager;
    
    public TrackBinder(TrackManager manager) {
        this.manager = manager;
    }
    
    public TrackManager getManager() {
        return manager;
    }    
}
