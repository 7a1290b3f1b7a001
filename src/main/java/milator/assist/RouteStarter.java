/*
 * Creates a temporary route record from a start position to a Waypoint and reports it to a
 * RouteCallback. run calls process, which calls requestRoute. requestRoute recreates a temporary
 * folder under the alternate base directory and opens a read-only record keyed "To:" plus the
 * destination's name or its coordinates. It then draws Start and destination labels into a
 * RouteTrackModel and saves that to the record. Failures are collected in failed and errorMessage;
 * execute only suppresses the callback.
 */
package milator.assist;

import java.io.IOException;

import milator.poi.Waypoint;
import milator.storage.AppSettings;
import milator.storage.TrackRecord;
import milator.storage.TrackStore;
import milator.tracker.RouteTrackModel;
import milator.tracker.TrackPainter;
import milator.util.FileUtil;
import milator.util.Task;

/**
 * requesting routes
 */
public class RouteStarter implements Runnable, Task {
    private float startLatitude;
    private float startLongitude;
    private Waypoint destination;
    private RouteCallback listener;
    /**
     * Every request calls deleteRecursive on this shared folder before creating its own subfolder.
     */
    private static String tempDirName = "tmproute_dir";
    /**
     * Written by execute from another thread.
     */
    private volatile boolean cancelled;
    private boolean failed;
    private String errorMessage;
    private TrackRecord route;

    public RouteStarter(float aStartLatitude, float aStartLongitude, Waypoint aDestination, RouteCallback aListener) {
        this.startLatitude = aStartLatitude;
        this.startLongitude = aStartLongitude;
        this.destination = aDestination;
        this.listener = aListener;
        this.cancelled = false;
        this.failed = false;
        this.errorMessage = "";
        this.route = null;
    }

    // creates a temp directory for storing the temp route
    private static String createTempDirectory() throws IOException {
        String directory;
        String baseDir = AppSettings.getInstance().getBaseDirAlt();
        // Adds a trailing slash so that the folder name can be appended.
        if (!baseDir.endsWith("/")) {
            baseDir = baseDir + "/";
        }
        directory = baseDir + tempDirName + "/";
        try {
            // Any exception from the deletion is ignored, and the folder is created again next.
            FileUtil.deleteRecursive(directory);
        } catch(Exception e) {
        }
        FileUtil.createDir(directory);
        // A subfolder named with the current time; only this second createDir result is checked.
        directory = directory + "tmp" + System.currentTimeMillis();
        boolean boolResult = FileUtil.createDir(directory);
        if (!boolResult){
            throw new IOException("Error creating temp directly to hold temp route.");
        }
        return directory;
    }

    // builds a temp route from the start position to the destination
    private void requestRoute() {
        try {
            String directory = createTempDirectory();
            TrackStore store = TrackStore.getInstance();
            boolean readOnly = true;
            String name = this.destination.getName();
            // A null or empty name is replaced by "latitude,longitude"; for example, 48.1 and 11.5
            // give the key "To:48.1,11.5". The destination label below still uses getName as it
            // is.
            if ((name == null) || name.equals("")) {
                name = this.destination.getLatitude() + "," + this.destination.getLongitude();
            }
            String key = "To:" + name;
            TrackRecord record = store.openRecord(directory, key, readOnly);
            TrackPainter painter = new RouteTrackModel();
            // drawLabelAt takes longitude first.
            painter.drawLabelAt(this.startLongitude, this.startLatitude, "Start");
            painter.drawLabelAt(this.destination.getLongitude(), this.destination.getLatitude(), this.destination.getName());
            record.saveTo(painter);
            // Set only after saveTo has returned without an exception.
            this.route = record;
        } catch (Exception e) {
            this.failed = true;
            this.errorMessage = e.toString();
        }
    }

    // runs the request and reports the outcome to the listener
    private void process() {
        try {
            requestRoute();
            // Cancellation is checked only after the request has run; it suppresses the callback
            // but does not stop the work.
            if(!this.isCancelled()){
                if (this.listener != null) {
                    this.listener.onRouteResult(this.failed, this.errorMessage, this.route);
                }
            }
        }
        catch(Exception e) {
            if(!this.isCancelled()) {
                if (this.listener != null) {
                    this.failed = true;
                    this.errorMessage = e.toString();
                    this.route = null;
                    this.listener.onRouteResult(this.failed, this.errorMessage, this.route);
                }
            }
        }
    }

    // checks cancellation
    private boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void execute() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // Blocks the calling thread until the listener has been notified or the callback has been
        // skipped.
        process();
    }
}
