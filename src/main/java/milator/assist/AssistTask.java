/*
 * Builds an AssistRoute from a TrackRecord and hands it, or an error, to an AssistCallback. When
 * the record is read-only, runWithEngine loads it directly; otherwise, or when that load throws
 * AppException, the record goes to a TrackLoader whose result arrives in onTrackStatus. Both paths
 * build the segment index with validate, add POI markers with annotateRoute and precompute
 * distances with recomputeOffsets. The loader path always adds markers; the direct path adds them
 * only when the edge count does not match. The outcome is kept in failed and errorMessage, and
 * runAndNotify passes it to the callback unless execute has cancelled the task.
 */
package milator.assist;

import milator.poi.WaypointCollection;
import milator.storage.StatusListener;
import milator.storage.TrackLoader;
import milator.storage.TrackRecord;
import milator.tracker.Track;
import milator.util.AppException;
import milator.util.Task;

// Attempts to load or build route assistance data (POI, waypoint collection, etc)
// Results are delivered asynchronously via AssistCallback.
public class AssistTask implements Runnable, StatusListener, Task {
    private TrackRecord route;
    private AssistCallback callback;
    /**
     * Holds the loader while a fetch is running; onTrackStatus clears it.
     */
    private TrackLoader routeRequest;
    /**
     * Written by execute from another thread, which is why it is volatile.
     */
    private volatile boolean cancelled;
    private boolean failed;
    /**
     * Stays "" unless a step fails; passed to the callback with failed.
     */
    private String errorMessage;
    private Track trackRoute;
    private AssistRoute assistRoute;

    // creates a task for generating the assistance route
    public AssistTask(TrackRecord aRouteRecord, AssistCallback aCallback) {
        this.routeRequest = null;
        this.route = aRouteRecord;
        this.callback = aCallback;
        this.cancelled = false;
        this.failed = false;
        this.errorMessage = "";
        this.trackRoute = null;
        this.assistRoute = null;
    }

    // adds Start, End and evenly spaced marker points to the route
    private void annotateRoute(AssistRoute aRoute){
        // An empty route is marked as failed and receives no markers.
        if (aRoute.pointCount() == 0){
            this.failed = true;
            this.errorMessage = "Empty route";
        }
        else {
            aRoute.clearAll();
            int pointCount = aRoute.pointCount();
            float[] xs = aRoute.getXs().getValues();
            float[] ys = aRoute.getYs().getValues();
            float firstPtLon = xs[0];
            float firstPtLat = ys[0];
            float currLon = firstPtLon;
            float currLat = firstPtLat;
            float totalDistance = 0.0f;
            // Total length is the sum of haversine distances between consecutive points.
            for (int i = 1; i < pointCount; i = i + 1) {
                float point1Lon = xs[i];
                float point1Lat = ys[i];
                double distance = milator.util.GeoMath.haversineDistance(currLat,
                    currLon, point1Lat, point1Lon);
                totalDistance = totalDistance + (float)distance;
                currLon = point1Lon;
                currLat = point1Lat;
            }
            float minDistanceForTurns = 500.0f;
            // Routes of 500 or shorter get only Start and End.
            if (minDistanceForTurns >= totalDistance) {
                // Add only start and end markers

                aRoute.addPoiMarker(xs[0], ys[0], "Start",
                        0);
                int endPointIndex = pointCount - 1;
                aRoute.addPoiMarker(xs[endPointIndex],
                    ys[endPointIndex], "End", endPointIndex);
                return;
            }
            // The spacing is 500 unless more than 50 markers would fit. For example, a total of
            // 30000 gives 61, so the spacing becomes 600; a total of 2000 gives 5 and keeps 500.
            int numDistanceForTurns = (int)(totalDistance / minDistanceForTurns)
                    + 1;
            if (numDistanceForTurns > 50) {
                minDistanceForTurns = totalDistance / (float)50;
            }
            aRoute.addPoiMarker(xs[0], ys[0], "Start",
                    0);
            int nextMarkerNumber = 0;
            float prevLon = xs[0];
            float prevLat = ys[0];
            float distanceAhead = 0.0f;
            // Only interior points are checked. A marker goes on the first point where the
            // accumulated distance reaches the spacing, and the count then restarts at zero, so
            // gaps are never shorter than the spacing; for example, legs of 200, 200 and 200 put
            // Marker:0 at the third point.
            for (int i = 1; i < pointCount - 1; i = i + 1) {
                float pointLon = xs[i];
                float pointLat = ys[i];
                double distance = milator.util.GeoMath.haversineDistance(prevLat,
                    prevLon, pointLat, pointLon);
                distanceAhead = distanceAhead + (float)distance;
                boolean equal = distanceAhead >= minDistanceForTurns;
                if (equal) {
                    aRoute.addPoiMarker(pointLon, pointLat,
                        "Marker:" + nextMarkerNumber, i);
                    nextMarkerNumber = nextMarkerNumber + 1;
                    distanceAhead = 0.0f;
                }
                prevLon = pointLon;
                prevLat = pointLat;
            }
            // End always goes on the last point, however close it is to the last marker.
            aRoute.addPoiMarker(xs[pointCount - 1],
                ys[pointCount - 1], "End", pointCount - 1);
        }
    }

    // builds the assistance route from a loaded track
    private void processTrackedRoute(Track aTrack){
        aTrack.clear();
        this.assistRoute = new AssistRoute();
        // The track draws its points into the new route.
        aTrack.draw(this.assistRoute);
        this.assistRoute.validate();
        this.annotateRoute(this.assistRoute);
        this.assistRoute.recomputeOffsets();
        // Markers from the record at the track's zoom are applied only when isEmpty2 is true. Any
        // exception here is ignored, which keeps the annotated route.
        boolean emptyPoi = this.route.isEmpty2();
        if (emptyPoi) {
            try {
                int zoom = aTrack.getZoom();
                WaypointCollection result = this.route.getPointAt(zoom);
                if (result != null) {
                    this.assistRoute.setAssistMarkers(result);
                }
            }
            catch(Exception e){
            }
        }
    }

    // checks cancellation
    private boolean isCancelled() {
        return this.cancelled;
    }

    // loads the route directly when possible, otherwise through a track loader
    private void runRequest() {
        // Read-only records are loaded directly; all other records go through the loader.
        boolean isLocalRoutePossible = this.route.isReadOnly();
        if(isLocalRoutePossible) {
            this.runWithEngine();
        } else {
            this.startRouteFetch();
        }
    }

    // loads the assistance route from the stored route, annotating it when needed
    private void runWithEngine(){
        try {
            this.assistRoute = new AssistRoute();
            // The stored record fills the route.
            this.route.loadFrom(this.assistRoute);
            this.assistRoute.validate();
            int numPoints = this.assistRoute.pointCount();
            WaypointCollection assistEdges = this.assistRoute.getEdgeIndex();
            int numEdges;
            if (assistEdges != null) {
                numEdges = assistEdges.size();
            }else {
                numEdges = -1;
            }
            // Markers are added when the edge index size differs from the point count, including
            // when there is no edge index, which counts as -1.
            boolean edgeSizeMismatch = numEdges != numPoints;
            if (edgeSizeMismatch) {
                this.annotateRoute(this.assistRoute);
            }
            this.assistRoute.recomputeOffsets();
        }catch(AppException ae){
            this.assistRoute = null;
            this.startRouteFetch();
        }catch(Exception e){
            this.assistRoute = null;
            this.failed = true;
            this.errorMessage = e.toString();
        }
    }

    // loads the saved route through a track loader
    private void startRouteFetch() {
        boolean readOnly = false;
        String nonExisting = "_non_existing_";
        // This task is registered as the loader's status listener, so the result arrives in
        // onTrackStatus.
        this.routeRequest = new TrackLoader(null, this, nonExisting, readOnly);
        this.routeRequest.addTrack(this.route);
        this.routeRequest.process();
    }

    // signal to cancel
    @Override
    public void execute() {
        this.cancelled = true;
    }

    // fetch completed process result
    @Override
    public void onTrackStatus(Track aTrack, boolean aFailed, String anErrorMessage) {
        // Success requires no failure flag, a non-null track and a positive edge count.
        this.routeRequest = null;
        boolean isTrackNull = (aTrack == null);
        if (!aFailed && !isTrackNull) {
            boolean isEmpty = aTrack.getEdgeCount() <= 0;
            if (!isEmpty) {
                this.processTrackedRoute(aTrack);
            } else {
                this.failed = true;
                String msg = "This route does not have any *Connected* Route Points/Way Points. Please use a valid route for assistance.";
                this.errorMessage = msg;
            }
        } else {
            this.failed = true;
            this.errorMessage = anErrorMessage;
        }
    }

    // deliver the returned assistance route to caller.
    public void runAndNotify() {
        try {
            this.runRequest();
            // Cancellation is checked only after the work has finished; it suppresses the callback
            // but does not stop the loading.
            if(!this.isCancelled()){
                if (this.callback != null) {
                    this.callback.onAssistResult(this.failed, this.errorMessage, this.assistRoute);
                }
            }
        }
        catch(Exception e) {
            // Exceptions that escape runRequest are reported as a failure with a null route.
            if(!this.isCancelled()) {
                if (this.callback != null) {
                    this.failed = true;
                    this.errorMessage = e.toString();
                    this.assistRoute = null;
                    this.callback.onAssistResult(this.failed, this.errorMessage, this.assistRoute);
                }
            }
        }
    }

    @Override
    public void run(){
        this.runAndNotify();
    }
}
