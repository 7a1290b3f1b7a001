/*
 * Feeds Android location callbacks into the tracking state that TrackManager holds in static
 * fields. Each non-null fix becomes the last known location, sets the shared locked flag, is
 * appended to the active buffer under that buffer's lock, goes to onLocation when auto-following
 * is on, and is then recorded. Provider and status callbacks change the locked flag and post
 * status messages through the manager.
 */
package milator.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsListener2 implements LocationListener {
        private final TrackManager trackManager;

        GpsListener2(TrackManager manager) {
            this.trackManager = manager;
        }

        public void onLocationChanged(Location l) {
            
            if(l == null) {
                return;
            }
            
            TrackManager.lastLocation = l;
            
            // notifyLocked fires only when the flag changes from false to true, so a steady stream
            // of fixes does not repeat the notice.
            if(TrackManager.locked == false) {
                TrackManager.locked = true;
                this.trackManager.notifyLocked();
            }

            // Locking on the buffer makes this append wait for any other code that synchronizes on
            // the same buffer object.
            synchronized (TrackManager.activeBuffer) {                
                TrackManager.activeBuffer.addLocation(l);
            }
            
            if(TrackManager.autoFollowing == true) {                
                this.trackManager.onLocation(l);
            }            
            
            this.trackManager.recordLocation(l);
        }

        public void onProviderDisabled(String provider) {
            this.trackManager.notifyStatus("GPS Disabled", "GPS Disabled",   "Please enable GPS for Tracking...");
        }

        public void onProviderEnabled(String provider) {
            this.trackManager.notifyStatus("GPS Enabled", "SCAN",    "Scanning for GPS Signal...");    
        }

        public void onStatusChanged(String provider, int status, Bundle extra) {
            if(status == LocationProvider.AVAILABLE) {
                TrackManager.locked = true;
                this.trackManager.notifyLocked();
            } else if ( status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                TrackManager.locked = false;
                this.trackManager.notifyStatus("GPS Signal Lost", "SCAN",  "Scanning for GPS Signal...");
            } else if(status == LocationProvider.OUT_OF_SERVICE) {
                // OUT_OF_SERVICE clears the lock without posting a status message, unlike
                // TEMPORARILY_UNAVAILABLE.
                TrackManager.locked = false;
            } 
        }        
    }
