/*
 * Matches GPS samples against a route and reports progress to a GuidanceListener. A location
 * thread hands samples to offerSample, and the thread running run/pollLoop collects them through
 * takePendingSample; the two synchronized methods share a single pending slot. Each sample it
 * collects goes to onLocationUpdate, which drops repeated positions and short moves and then
 * dispatches on mode. MODE_RESET and MODE_ON_PATH both go through updateLocation, which gathers
 * candidate segments, picks one, tracks backwards movement and advances the target POI vertex.
 * MODE_OFF_PATH waits in handleNoSnap until candidates appear again, and execute sets the flag
 * that ends the loop.
 */
package milator.assist;

import milator.util.GeoMath;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.storage.AppSettings;
import milator.util.AngleMath;
import milator.util.Logger;
import milator.util.MercatorProjection;
import milator.util.MovingAverage;
import milator.util.Task;

// Turn-by-turn assistance controller for route navigation.
//
// Tracks the phone's GPS position against a route, detects off-route conditions,
// and notifies the GuidanceListener with turn bearing, remaining distance, and ETA information.
public class AssistController implements Runnable, Task {
    /**
     * Sleep time of pollLoop whenever no sample is pending.
     */
    private static final long POLL_INTERVAL_MS = 1000L;
    /**
     * When the current point lies within this haversine distance of the selected segment's end
     * vertex, snapToWay sets previousWay to the following segment.
     */
    private static final float MAX_INTERSECT_DIST = 35.0f;
    /**
     * Off route after this many consecutive samples with no candidate segment; for example, three
     * misses in a row switch the mode to MODE_OFF_PATH on the third.
     */
    private static final int MAX_NO_INTERSECT_COUNT = 3;
    /**
     * Once the route is matched, a sample closer than this to the last accepted sample is dropped.
     */
    private static final float MIN_MOVE_DISTANCE = 10.0f;
    /**
     * When the remaining distance to the target vertex drops to this value or below,
     * advanceAlongRoute chooses the next target.
     */
    private static final float ADVANCE_DISTANCE = 120.0f;
    /**
     * Backwards movement must last for at least this many samples and also add up to
     * MIN_OFF_ROUTE_DISTANCE before updateOffRouteState returns true.
     */
    private static final int MIN_OFF_ROUTE_COUNT = 4;
    private static final float MIN_OFF_ROUTE_DISTANCE = 25.0f;

    /**
     * Modes dispatched by onLocationUpdate; a mode is only ever set to one of these three values.
     */
    private static final int MODE_RESET = 0;
    private static final int MODE_ON_PATH = 1;
    private static final int MODE_OFF_PATH = 3;

    /**
     * notifyListener maps EVENT_RESET to onReset, EVENT_OFF_PATH to onSnap, EVENT_ON_PATH to
     * onOffRoute and EVENT_ON_PATH_FORWARD to onGuidance.
     */
    private static final int EVENT_RESET = 0;
    private static final int EVENT_OFF_PATH = 1;
    private static final int EVENT_ON_PATH = 2;
    private static final int EVENT_ON_PATH_FORWARD = 3;

    /**
     * Must be an AssistRoute, because the constructor casts the source it receives.
     */
    AssistRoute route;
    GuidanceListener guidanceListener;
    /**
     * Set by execute and checked by pollLoop on each pass, and also by notifyListener.
     */
    private boolean stopped;
    /**
     * Only the first selection made without a previous segment scans for the lowest segment index;
     * reset never sets this back.
     */
    private boolean firstCall = true;

    // Current assistance mode.
    private int mode;
    // Segment expected to be selected next.
    private int previousWay;
    // Snapped x,y of last position.
    private float lastX;
    private float lastY;
    // Segment selected for the previous sample.
    private int lastSelectedWay;
    // Currently selected route segment and the snapped point on it.
    private int selectedWay;
    private float selectedX;
    private float selectedY;

    /**
     * Haversine distance summed over the current run of backwards samples; cleared together with
     * offRouteCount.
     */
    private float offRouteDistance;
    private int offRouteCount;

    /**
     * Reused for every sample; collectCandidates clears it and refills it.
     */
    private CandidateList candidates;
    // Route POI indices used for the next guidance target.
    private int currentVertex;
    private int nextVertex;
    // Distance from the position where the target was chosen to the current POI vertex.
    private float distanceToVertex;
    // Distance traveled on route since the target was chosen.
    private float distanceTraveled;
    private int pendingIndex;

    // Previous sample position for movement detection.
    private float prevSampleX;
    private float prevSampleY;
    private boolean hasPrevSample;
    /**
     * Haversine distance between the last two accepted samples; advanceAlongRoute adds it to
     * distanceTraveled or subtracts it.
     */
    private float moveDistance;

    private float lastDistance;
    private float lastOffset;
    // Number of consecutive samples without route intersection.
    // Used to detect off-route condition (>= MAX_NO_INTERSECT_COUNT).
    private int noIntersectCount;

    // Moving average of speed samples for ETA calculation.
    private MovingAverage speedAverager;
    /**
     * Stays -1 until updateEta first succeeds, and is set back to -1 by reset.
     */
    private long etaMillis;
    /**
     * Backdated by 40 s so that the 10 s gate in updateEta lets the first estimate through at
     * once.
     */
    private long lastEtaTime;

    private boolean paused = false;
    private boolean bearingEnabled = false;
    /**
     * Reused output buffer for MercatorProjection.latLngToPixelInto.
     */
    private int[] projectedPoint = new int[2];
    /**
     * NaN whenever computeBearingDelta cannot produce a bearing or the target is cleared.
     */
    private float headingDelta = Float.NaN;

    // Reset flag of the most recently offered sample.
    private boolean sampleFlag;
    // Pre-allocated buffer for pending sample data.
    private float[] pendingSample;
    /**
     * One-element array so that takePendingSample can return the reset flag together with the
     * coordinates.
     */
    private boolean[] pendingSampleFlags;
    private float pendingLongitude;
    private float pendingLatitude;
    private float pendingSpeed;
    /**
     * True while the pending slot is empty; offerSample sets it to false when it fills the slot
     * and takePendingSample sets it back to true when it copies the slot out.
     */
    private boolean readyForInput;

    // creates a controller bound to the supplied route
    public AssistController(AssistRouteSource aRouteSource, GuidanceListener aListener) {
        // A source that is not an AssistRoute throws ClassCastException here.
        this.route = (AssistRoute)aRouteSource;
        // Heading deltas are computed only for routes that report isComplete.
        this.bearingEnabled = this.route.isComplete();
        this.guidanceListener = aListener;
        this.stopped = false;

        this.candidates = new CandidateList();
        this.currentVertex = -1;
        this.nextVertex = -1;
        this.distanceToVertex = Float.MAX_VALUE;
        this.distanceTraveled = 0.0f;
        this.pendingIndex = -1;
        this.prevSampleX = Float.NaN;
        this.prevSampleY = Float.NaN;
        this.hasPrevSample = false;
        this.moveDistance = 0.0f;
        this.lastDistance = Float.NaN;
        this.lastOffset = Float.NaN;

        float factor = AppSettings.getInstance().getScaleFactor();
        // Speed samples are averaged here for updateEta.
        this.speedAverager = new MovingAverage(10, factor);
        this.etaMillis = -1L;
        this.lastEtaTime = System.currentTimeMillis() - 40000L;

        // reset repeats several of the assignments above and also sets mode to MODE_RESET.
        this.reset();

        // Buffers that pollLoop passes to takePendingSample, allocated once and reused.
        this.pendingSample = new float[3];
        this.pendingSampleFlags = new boolean[1];
        this.pendingLongitude = Float.NaN;
        this.pendingLatitude = Float.NaN;
        this.pendingSpeed = Float.NaN;
        this.readyForInput = true;
    }

    // selects a new routing target vertex and reseeds the offsets
    private void selectVertex(float aCurrentX, float aCurrentY, int aVertexIndex) {
        // nextPoiPoint binary-searches the route's POI point list for the segment index, and
        // poiNumberOf converts the point it finds into a POI number.
        this.currentVertex = this.route.nextPoiPoint(aVertexIndex);
        this.nextVertex = this.route.poiNumberOf(this.currentVertex);
        // Throws IllegalStateException when no POI point follows the segment.
        if (this.currentVertex == -1) {
            throw new IllegalStateException("Every source vertex index must a next assist point.");
        }
        // The target distance is measured from the raw sample position, not from the snapped
        // point.
        this.updateTarget(aCurrentX, aCurrentY, aVertexIndex, this.currentVertex);
    }

    // recomputes the distance to the target vertex
    private void updateTarget(float aPointX, float aPointY, int aVertexIndex, int aRefVertexIndex) {
        // distanceBetween adds the haversine distance from the point to the segment's end vertex
        // and then each leg up to the target. For example, 30 to vertex 5, then legs of 100 and 80
        // up to vertex 7, give 210.
        this.distanceToVertex = this.route.distanceBetween(aPointX, aPointY, aVertexIndex, this.currentVertex);
        this.distanceTraveled = 0.0f;
    }

    // notifies listener on an event (reset, snap, offroute, guidance)
    private void notifyListener(int aEventType) {
        // While paused or stopped no event is delivered, but the caller's state updates still
        // happen.
        if(!this.isPaused()){
            if (!this.isStopped()) {
                if (this.guidanceListener != null) {
                    switch(aEventType) {
                        case EVENT_RESET:
                            this.guidanceListener.onReset();
                            break;
                        case EVENT_OFF_PATH:
                            this.guidanceListener.onSnap(this.lastX, this.lastY);
                            break;
                        case EVENT_ON_PATH:
                            // Remaining distance is the target distance minus the distance
                            // travelled since the target was chosen; for example, 400 − 150 = 250.
                            this.guidanceListener.onOffRoute(this.selectedWay, this.currentVertex,
                                this.nextVertex, this.distanceToVertex - this.distanceTraveled,
                                this.etaMillis, this.headingDelta);
                            break;
                        case EVENT_ON_PATH_FORWARD:
                            this.guidanceListener.onGuidance(this.selectedWay, this.currentVertex,
                                this.nextVertex, this.distanceToVertex - this.distanceTraveled,
                                this.etaMillis, this.headingDelta);
                            break;
                    }
                }
            }
        }

    }

    // updates the no-intersect counter
    private void updateIntersectCounter(CandidateList aList) {
        // Any candidate ends the streak of misses; an empty list extends it by one.
        if (aList.count > 0) {
            this.noIntersectCount = 0;
        } else {
            this.noIntersectCount = this.noIntersectCount + 1;
        }
    }

    // picks the segment expected next, moving on when close to the end of the selected one
    private void snapToWay(CandidateList aList, float aPointX, float aPointY) {
        // previousWay is recomputed when it is unset or is not exactly one past selectedWay. For
        // example, with selectedWay 4, a previousWay of 5 is kept, while 7 becomes 4, and then 5
        // if the point lies within MAX_INTERSECT_DIST of vertex 5.
        boolean needsUpdate = this.previousWay == -1;
        if (!needsUpdate) {
            needsUpdate = this.previousWay - this.selectedWay != 1;
        }
        if (needsUpdate) {
            this.previousWay = this.selectedWay;
            float distance = this.route.distanceToSegment(aPointX, aPointY, this.previousWay);
            if (distance <= MAX_INTERSECT_DIST) {
                this.previousWay = this.route.smoothAround(this.previousWay);
            }
        }
    }

    // off-route check: MAX_NO_INTERSECT_COUNT consecutive miss threshold
    private boolean isOffRoute(float aPointX, float aPointY) {
        // Depends only on the miss counter; the coordinates are not read.
        boolean result = this.noIntersectCount >= MAX_NO_INTERSECT_COUNT;
        return result;
    }

    // measures the bearing-to-bearing delta against the projected vertex
    private float computeBearingDelta(float aX, float aY) {
        // Stays NaN unless bearings are enabled, a target POI exists, its waypoint is found and
        // the collection has an index offset.
        float result = Float.NaN;
        if (this.bearingEnabled) {
            if (this.nextVertex != -1) {
                WaypointCollection waypoints = this.route.getRouteData();
                Waypoint waypoint = waypoints.waypointAt(this.nextVertex);
                if (waypoint != null) {
                    int startIndex = waypoints.getIndexOffset();
                    if (startIndex != -1) {
                        // Latitude is passed first, with the collection's index offset as the
                        // third argument.
                        MercatorProjection.latLngToPixelInto(aY, aX, startIndex, this.projectedPoint);
                        int projectedX = this.projectedPoint[0];
                        int projectedY = this.projectedPoint[1];
                        // The bearing runs from (−projectedY, projectedX) to (−getKind(),
                        // getNumber()), in the order these values are passed to AngleMath.bearing.
                        int vertexY = waypoint.getNumber();
                        int vertexX = -waypoint.getKind();
                        int mockX = -projectedY;
                        result = (float)AngleMath.bearing(mockX, projectedX, vertexX, vertexY);
                    }
                }
            }
        }
        return result;
    }

    // recalculates the heading delta
    private void updateHeadingDelta(float aX, float aY) {
        this.headingDelta = this.computeBearingDelta(aX, aY);
    }

    // handles samples while off the route until candidate segments are found again
    private void handleNoSnap(float aX, float aY, boolean aReset){
        // A reset sample restarts matching from MODE_RESET.
        if (aReset) {
            this.notifyListener(EVENT_RESET);
            this.reset();
            this.mode = MODE_RESET;
        } else {
            this.route.collectCandidates(aX, aY,
                this.candidates);
            this.updateIntersectCounter(this.candidates);
            // This sample only updates the miss counter and the mode; snapping starts with the
            // next sample, which goes through onSample.
            if (this.candidates.count != 0) {
                this.mode = MODE_ON_PATH;
            } else {
                this.mode = MODE_OFF_PATH;
            }
        }
    }

    // logs the candidate segment indices
    private void logCandidates(CandidateList aList) {
        // A comma is prepended to every index, so indices 3 and 4 with previousWay 5 log as
        // "PICKW:3,[,3,4]5".
        String temp = "[";
        int size = aList.count;
        for (int index = 0; index < size; index = index + 1) {
            int value = aList.indices[index];
            String indexString = String.valueOf(value);
            temp = temp + "," + indexString;
        }
        temp = temp + "]";
        Logger.info("PICKW:" + this.selectedWay + "," + temp + this.previousWay);
    }

    private boolean isPaused() {
        return this.paused;
    }

    // returns whether the snapped position moved away from the selected segment's end
    private boolean isMovingAway() {
        // Returns false until a snapped point from a previous sample exists.
        boolean hasLastX = !Float.isNaN(this.lastX);
        boolean hasLastY = !Float.isNaN(this.lastY);
        boolean result = hasLastX && hasLastY;
        if (result) {
            // Both distances are measured to the end vertex of the selected segment; a growing
            // distance counts as moving away, for example 40 before and 55 now.
            float prevPerpDist = this.route.distanceToSegment(this.lastX, this.lastY,
                this.selectedWay);
            float currPerpDist = this.route.distanceToSegment(this.selectedX, this.selectedY,
                this.selectedWay);
            result = currPerpDist > prevPerpDist;
        }
        return result;
    }

    // counts samples moving backwards along the route, returns true once both thresholds are met
    private boolean updateOffRouteState() {
        boolean isOffPath = false;
        // A sample counts as backwards if the segment index dropped since the last sample or,
        // failing that, if isMovingAway reports true.
        boolean backwards = this.lastSelectedWay != -1;
        if (backwards) {
            backwards = this.lastSelectedWay > this.selectedWay;
        }
        if (!backwards) {
            backwards = this.isMovingAway();
        }
        if (backwards) {
            this.offRouteCount = this.offRouteCount + 1;
            float startY = this.lastY;
            float startX = this.lastX;
            float endY = this.selectedY;
            float endX = this.selectedX;
            // Adds the distance between the last snapped point and the current one; latitudes are
            // passed first.
            double distance = GeoMath.haversineDistance(startY, startX, endY, endX);
            this.offRouteDistance = this.offRouteDistance + (float)distance;
            // For example, four backwards steps of 5, 8, 7 and 6 total 26, so the fourth returns
            // true; with a total of 20 it keeps returning false on later backwards samples until
            // the sum reaches 25.
            if (this.offRouteCount >= MIN_OFF_ROUTE_COUNT) {
                if (this.offRouteDistance >= MIN_OFF_ROUTE_DISTANCE) {
                    isOffPath = true;
                }
            }
        } else {
            this.offRouteCount = 0;
            this.offRouteDistance = 0.0f;
        }
        return isOffPath;
    }

    // estimates time of arrival
    private void updateEta() {
        long now = System.currentTimeMillis();
        long dt = now - this.lastEtaTime;
        // Recomputed at most once every 10 s, and only while a target POI exists.
        if (dt >= 10000L && this.nextVertex != -1) {
            // The stored route distance for the target POI plus what is still left to reach the
            // current target vertex.
            float remaining = this.route.getDistance(this.nextVertex);
            float toVertex = this.distanceToVertex - this.distanceTraveled;
            remaining = remaining + toVertex;
            float avgSpeed = (float)this.speedAverager.getAverage();
            // Below this average speed, the previous ETA and its timestamp are kept, so the next
            // call tries again. For example, 1200 remaining at an average of 4 gives 300.
            if (avgSpeed >= 0.01f) {
                float ratio = remaining / avgSpeed;
                long millis = (long)ratio;
                this.etaMillis = millis;
                this.lastEtaTime = now;
            }
        }
    }

    // clears the target vertex state
    private void resetState() {
        // With currentVertex at -1, the next advanceAlongRoute chooses a new target.
        this.nextVertex = -1;
        this.currentVertex = this.nextVertex;
        this.distanceTraveled = 0.0f;
        this.distanceToVertex = Float.MAX_VALUE;
        this.headingDelta = Float.NaN;
    }

    private boolean isStopped() {
        return this.stopped;
    }

    // signal the poll loop to stop
    @Override
    public void execute() {
        // The loop notices the flag only between samples or after a sleep.
        this.stopped = true;
    }

    // receives a GPS location update and dispatches it according to the current mode
    public void onLocationUpdate(float aLongitude, float aLatitude,
        float aSpeed, boolean aReset) {
        // NaN speeds are left out of the average; valid speeds are added even if the sample is
        // later dropped.
        if (!Float.isNaN(aSpeed)) {
            this.speedAverager.addSample(aSpeed);
        }
        // The first sample after a reset, and every reset sample, skip the filtering below.
        if (this.hasPrevSample && !aReset) {
            boolean samePoint = GeoMath.samePosition(this.prevSampleY,
                this.prevSampleX, aLatitude, aLongitude);
            // A repeated position returns before the previous sample is updated.
            if (samePoint) {
                return;
            } else {
                double distance = GeoMath.haversineDistance(this.prevSampleY,
                    this.prevSampleX, aLatitude, aLongitude);
                this.moveDistance = (float)distance;
                // small moves are ignored unless the route has not been matched yet
                boolean skipShortMove = this.moveDistance < MIN_MOVE_DISTANCE;
                if (skipShortMove) {
                    skipShortMove = this.mode == MODE_RESET;
                    skipShortMove = !skipShortMove;
                    if (skipShortMove) {
                        return;
                    }
                }
            }
        }

        // Only these three mode values ever occur, so every accepted sample is handled.
        switch (this.mode) {
            case MODE_RESET:
                this.assistFromRoute(aLongitude, aLatitude, aReset);
                break;
            case MODE_ON_PATH:
                this.onSample(aLongitude, aLatitude, aReset);
                break;
            case MODE_OFF_PATH:
                this.handleNoSnap(aLongitude, aLatitude, aReset);
                break;
        }
        // After a reset sample, reset has cleared hasPrevSample, and these lines make the reset
        // position the point the next sample is measured from.
        this.prevSampleX = aLongitude;
        this.prevSampleY = aLatitude;
        this.hasPrevSample = true;
    }

    // processes a sample while on the route
    public void onSample(float aX, float aY, boolean aReset) {
        // MODE_ON_PATH as the fallback keeps the controller on the route while misses are still
        // below the threshold.
        this.updateLocation(aX, aY, aReset, MODE_ON_PATH);
    }

    // matches a location against the route and notifies the listener
    public void updateLocation(float aX, float aY,
        boolean aReset, int aFallbackMode) {
        // aFallbackMode is the mode kept while candidates are missing but the miss count is still
        // below MAX_NO_INTERSECT_COUNT.
        if (aReset) {
            // The listener is told before the state is cleared.
            this.notifyListener(EVENT_RESET);
            this.reset();
            this.mode = MODE_RESET;
        } else {
            // collectCandidates clears the list and fills it with nearby segments in ascending
            // order of distance.
            this.route.collectCandidates(aX, aY,
                this.candidates);
            this.updateIntersectCounter(this.candidates);
            if (this.candidates.count != 0) {
                // selectNearestWay reads the previousWay left by the last sample, and snapToWay
                // then updates previousWay for the next sample; swapping these calls changes which
                // segment is preferred.
                this.selectNearestWay(this.candidates);
                this.snapToWay(this.candidates, aX,
                    aY);
                this.logCandidates(this.candidates);
                // Reads lastX, lastY and lastSelectedWay from the previous sample, so it must run
                // before they are overwritten below.
                boolean movingBackwards = this.updateOffRouteState();
                if (movingBackwards) {
                    this.mode = MODE_ON_PATH;
                    // true makes advanceAlongRoute subtract moveDistance from the distance
                    // travelled instead of adding it.
                    this.advanceAlongRoute(aX, aY,
                        true);
                    this.notifyListener(EVENT_ON_PATH);
                } else {
                    this.mode = MODE_ON_PATH;
                    this.advanceAlongRoute(aX, aY,
                        false);
                    this.notifyListener(EVENT_ON_PATH_FORWARD);
                }
                // Stored for the next sample's backwards test and for onSnap.
                this.lastX = this.selectedX;
                this.lastY = this.selectedY;
                this.lastSelectedWay = this.selectedWay;
            } else if (this.isOffRoute(aX, aY)) {
                this.notifyListener(EVENT_OFF_PATH);
                this.mode = MODE_OFF_PATH;
                // Clears only the target; the last segment and snapped point are kept for the next
                // match.
                this.resetState();
            } else {
                // Before the first match this stays MODE_RESET; after a match it stays
                // MODE_ON_PATH.
                this.mode = aFallbackMode;
            }
        }
    }

    public void setPaused(boolean aPaused){
        this.paused = aPaused;
    }

    // copies pending sample data into the output arrays, returns false when nothing is pending
    public synchronized boolean takePendingSample(float[] aBuffer, boolean[] aFlags) {
        // A pending reset returns true without copying coordinates, so the buffer still holds the
        // previous take's values alongside reset=true.
        boolean result = true;
        aFlags[0] = this.sampleFlag;
        if (!this.sampleFlag) {
            if (!this.readyForInput) {
                aBuffer[0] = this.pendingLongitude;
                aBuffer[1] = this.pendingLatitude;
                aBuffer[2] = this.pendingSpeed;
                this.readyForInput = true;
            }
            else {
                result = false;
            }
        }
        // The reset flag is used up by every call, whether or not a sample was returned.
        this.sampleFlag = false;
        return result;
    }

    // main assistance loop: polls for new location samples and processes them
    public void pollLoop() {
        Logger.info("STARTING ASSISTANCE");
        // Pending samples are processed one after another without sleeping; the loop sleeps only
        // when nothing is pending.
        while(!this.stopped) {
            boolean updated = this.takePendingSample(
                this.pendingSample, this.pendingSampleFlags);
            if (updated) {
                this.onLocationUpdate(this.pendingSample[0],
                    this.pendingSample[1],
                    this.pendingSample[2],
                    this.pendingSampleFlags[0]);
                Logger.info("PROCESS");
            }
            else {
                Logger.info("SLEEP");
                try {
                    // An interrupt only ends this sleep; the loop runs until stopped is set.
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch(InterruptedException ie) {
                }
            }
        }
    }

    // offers a new GPS sample from the location thread to the poll loop
    public synchronized boolean offerSample(float aLongitude,float aLatitude,
            float aSpeed, boolean aReset) {
        boolean result = true;
        // Every offer overwrites the reset flag, even when its coordinates are rejected.
        this.sampleFlag = aReset;
        if (!this.sampleFlag) {
            // While the last sample has not been taken, a new one is dropped rather than queued,
            // and false is returned; reset offers always return true.
            if (this.readyForInput) {
                this.pendingLongitude = aLongitude;
                this.pendingLatitude = aLatitude;
                this.pendingSpeed = aSpeed;
                this.readyForInput = false;
            }
            else {
                result = false;
            }
        }
        return result;
    }

    // chooses the candidate segment to follow
    private void selectNearestWay(CandidateList aList) {
        // Throws when the list is empty, so callers must check the count first.
        if (aList.count == 0) {
            throw new IllegalStateException("Should be called when at least one intersecting edge");
        } else {
            // With a previous segment, the order of preference is previousWay, then
            // lastSelectedWay, then slot 0, the nearest. For example, for candidates [7,5,6] with
            // previousWay 6 and last 5 the choice is 6; with previousWay 9 it is 5; if neither is
            // present it is 7.
            boolean hasLastWay = this.lastSelectedWay != -1;
            if (hasLastWay) {
                boolean foundMoveForward = false;
                boolean foundSame = false;
                int bestWayIndex = -1;
                int count = aList.count;
                for (int i = 0; i < count; i = i + 1) {
                    int way = aList.indices[i];
                    boolean isForward = way == this.previousWay;
                    if (isForward) {
                        foundMoveForward = true;
                        bestWayIndex = i;
                        break;
                    }
                    boolean isSame = way == this.lastSelectedWay;
                    if (isSame) {
                        foundSame = true;
                        bestWayIndex = i;
                    }
                }

                if (!foundMoveForward) {
                    if (!foundSame) {
                        bestWayIndex = 0;
                    }
                }
                this.selectedWay = aList.indices[bestWayIndex];
                // Coordinates are stored as pairs: slot i keeps x at 2i and y at 2i+1.
                this.selectedX = aList.coords[bestWayIndex << 1];
                this.selectedY = aList.coords[(bestWayIndex << 1) + 1];
                return;
            }
            else {
                int minIndex = 0;
                // The first selection ever takes the lowest segment index, not the nearest; for
                // example, [12,3,8] gives 3. Later selections without a previous segment take slot
                // 0.
                if (this.firstCall) {
                    this.firstCall = false;
                    int minWay = Integer.MAX_VALUE;
                    int count = aList.count;
                    for (int i = 0; i < count; i = i + 1) {
                        int way = aList.indices[i];
                        boolean belowMin = way < minWay;
                        if (belowMin) {
                            minWay = way;
                            minIndex = i;
                        }
                    }
                }
                this.selectedWay = aList.indices[minIndex];
                this.selectedX = aList.coords[minIndex << 1];
                this.selectedY = aList.coords[(minIndex << 1) + 1];
            }
        }
    }

    // updates the target vertex and traveled distance for the selected segment
    private void advanceAlongRoute(float aX, float aY, boolean aMovingBackwards) {
        // A new target is chosen when there is none or when the segment changed; otherwise the
        // distance travelled is updated from moveDistance.
        if (this.currentVertex == -1) {
            this.selectVertex(aX, aY,
                this.selectedWay);
        } else if (this.selectedWay != this.lastSelectedWay) {
            this.selectVertex(aX, aY,
                this.selectedWay);
        }else{
            if (aMovingBackwards) {
                this.distanceTraveled = this.distanceTraveled -
                    this.moveDistance;
            }else {
                this.distanceTraveled = this.distanceTraveled +
                    this.moveDistance;
            }
            // For example, a target 500 away with 390 travelled leaves 110, which is no more than
            // 120, so the next POI after the same segment is chosen.
            float distance = this.distanceToVertex - this.distanceTraveled;
            if (distance <= ADVANCE_DISTANCE) {
                this.selectVertex(aX, aY,
                    this.selectedWay);
            }
        }

        // Runs after the target update so that the heading and ETA refer to the current target.
        this.updateHeadingDelta(aX, aY);
        this.updateEta();
    }

    // resets all tracking state
    private void reset() {
        // firstCall, the candidate list and the speed average are left untouched.
        this.mode = MODE_RESET;
        this.previousWay = -1;
        this.lastX = Float.NaN;
        this.lastY = Float.NaN;
        this.lastSelectedWay = -1;
        this.selectedX = Float.NaN;
        this.selectedY = Float.NaN;
        this.selectedWay = -1;
        this.offRouteDistance = 0.0f;
        this.offRouteCount = 0;
        this.prevSampleX = Float.NaN;
        this.prevSampleY = Float.NaN;
        this.hasPrevSample = false;
        this.moveDistance = 0.0f;
        this.resetState();
        this.noIntersectCount = 0;
        this.etaMillis = -1L;
        this.lastEtaTime = System.currentTimeMillis() - 40000L;
    }

    // handles a sample before the route has been matched
    private void assistFromRoute(float aX, float aY, boolean aReset){
        // MODE_RESET as the fallback means misses before the first match keep waiting here.
        this.updateLocation(aX, aY, aReset, MODE_RESET);
    }

    // runs the assistance loop
    @Override
    public void run(){
        // Blocks the calling thread until execute is called.
        this.pollLoop();
    }
}
