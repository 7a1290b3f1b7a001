/*
 * Callback for delivered locations; the flag says whether the fix came from GPS.
 */
package milator.tracker;

import android.location.Location;

public interface TrackLocationReceiver {
    public void deliverLocation(Location touchCoordinate, boolean fromGps);
}
