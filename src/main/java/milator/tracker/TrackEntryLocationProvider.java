/*
 * Replays a stored TrackRecord as a series of Location objects sent to a TrackLocationReceiver,
 * one point every 500 ms, on whatever thread runs it. run always plays forward through each child
 * TrackSource's Track2 points. execute sets the cancelled flag, which play checks before each file
 * and before each delivery. Any exception, including an interrupted sleep, is logged and ends
 * playback.
 */
package milator.tracker;

import android.location.Location;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.util.Logger;
import milator.util.Task;
import milator.util.VectorUtils;

class TrackEntryLocationProvider implements Runnable, Task {    
    
    /**
     * The pause after each point, whether or not the point was delivered.
     */
    private static long delayMillis = 500;    
    TrackRecord source;
    private TrackLocationReceiver listener;
    /**
     * Volatile, so a value set by execute on another thread is seen by the playback loop.
     */
    private volatile boolean cancelled;
    private boolean running;
    private String name;    

    public TrackEntryLocationProvider(TrackRecord source, TrackLocationReceiver listener) {
        this.source = source;
        this.listener = listener;
        cancelled = false;
        running = false;
        name = "";
    }    
    
    private void play(boolean reverse) {
        try {            
            Logger.info((reverse ? " REVERSE " : " REGULAR ") + "START:"+ System.currentTimeMillis());
            Vector fileChildren = source.getChildren();
            if(reverse) VectorUtils.reverse(fileChildren);
            Enumeration e = fileChildren.elements();
            while(e.hasMoreElements()) {
                TrackSource file = (TrackSource)e.nextElement();
                // Cancellation is checked here before a file and again per point. Points left in
                // the current file are still stepped through, with their sleeps, but are not
                // delivered.
                if(this.isCancelled() == true) return;
                Track2 track = file.getSource();
                // Track2.reverse reorders the track's own point list in place, so the source track
                // stays reversed afterwards.
                if(reverse) track.reverse();
                Enumeration p = track.points();
                while(p.hasMoreElements()) {
                    GpsPoint gpsPoint = (GpsPoint)p.nextElement();
                    float lat = (float)gpsPoint.x;
                    float lon = (float)gpsPoint.y;
                    if(this.isCancelled() == false) {
                        if(listener != null) {
                            // Only position and speed come from the stored point. Time is the
                            // current clock, altitude is 0, accuracy is a fixed 30 and bearing is
                            // NaN, and the location is delivered with fromGps false.
                            Location location = new Location("track_entry_location_provider");
                            location.setLatitude(lat);
                            location.setLongitude(lon);
                            location.setTime(System.currentTimeMillis());
                            location.setSpeed(gpsPoint.speed);
                            location.setAltitude(0);
                            location.setAccuracy(30);
                            location.setBearing(Float.NaN);
                            listener.deliverLocation(location, false);
                        }                    
                    }
                    Thread.sleep(delayMillis);
                }
            }
            Logger.info("END:"+ System.currentTimeMillis());            
        } catch(Exception e) {
            Logger.info("ERROR in TrackEntryLocationProvider:" + e.toString());
        }        
    }

    private boolean isCancelled() {
        return cancelled;
    }    
    
    @Override
    public void execute(){
        // Running this task cancels playback rather than starting it.
        cancelled = true; 
    }

    @Override
    public void run() {        
        play(false);
    }
}
