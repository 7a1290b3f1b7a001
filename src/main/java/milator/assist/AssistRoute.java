package milator.assist;

import milator.overlay.MercPoint;
import milator.poi.WaypointCollection;
import milator.tracker.RouteTrackModel;
import milator.util.IntList;

/**
 * Route track model extended with the lookups needed by route assistance.
 **/
class AssistRoute extends RouteTrackModel implements AssistRouteSource {
    /**
     * Filled once by recomputeOffsets; until then getDistance returns NaN for every index.
     */
    private float[] distances = null;
    private float baseDistance = 0.0f;
    private SegmentIndex segmentIndex;
    private float[] scratchTriple = new float[3];
    private float[] scratchQuad = new float[4];

    // measures the distance from a point to the end vertex of a given segment
    public float distanceToSegment(float aX, float aY, int aSegmentIndex) {
        // aSegmentIndex + 1 must be a valid point index, so the last point cannot start a segment.
        // Coordinates are passed y before x.
        float[] xs = this.getXs().getValues();
        float[] ys = this.getYs().getValues();
        float distance = (float)milator.util.GeoMath.haversineDistance(aY,aX,ys[aSegmentIndex + 1], xs[aSegmentIndex + 1]);
        return distance;
    }

    // measures the shortest path length from a point, to the end of the current segment
    // and then along the route through the specified end index
    public float distanceBetween(float aX, float aY, int aStartIndex, int aEndIndex) {
        // Example: start 2, end 5 adds the leg from the point to vertex 3, then 3 to 4 and 4 to 5.
        // With aEndIndex at or below aStartIndex + 1, only the first leg counts.
        float[] xs = this.getXs().getValues();
        float[] ys = this.getYs().getValues();
        int firstIndex = aStartIndex + 1;
        float pointLat = ys[firstIndex];
        float pointLon = xs[firstIndex];
        float distance = (float)milator.util.GeoMath.haversineDistance(aY,aX,pointLat, pointLon);
        for(int i = firstIndex + 1; i <= aEndIndex; i++) {
            float nextPointLat = ys[i];
            float nextPointLon = xs[i];
            float legDistance = (float)milator.util.GeoMath.haversineDistance(pointLat, pointLon, nextPointLat, nextPointLon);
            distance = distance + legDistance;
            pointLat = nextPointLat;
            pointLon = nextPointLon;
        }
        return distance;
    }

    // looks up the point index of the first route POI after the given segment, -1 if there is none
    public int nextPoiPoint(int aStartSegmentIndex) {
        int[] values = this.onRoutePois.getValues();
        int newIndex = IntList.binarySearch(aStartSegmentIndex, values, this.onRoutePois.getSize(), -1);
        if (newIndex >= 0) {
            int index = values[newIndex];
            return index;
        } else {
            return -1;
        }
    }

    @Override
    public WaypointCollection getRouteData() {
        return this.poiMarkers;
    }

    // labels the route point at the given index
    void addPoiMarker(float aX, float aY, String aName, int aIndex) {
        super.setLabel(aIndex, aName);
    }

    // collects candidate route segments near the requested location
    void collectCandidates(float aX, float aY, CandidateList aList){
        this.segmentIndex.findCandidates(aX, aY, aList);
    }

    // delegates to the track model's POI lookup: the POI number of the given point index
    public int poiNumberOf(int aPointIndex) {
        int newIndex = poiIndexOf(aPointIndex);
        return newIndex;
    }

    @Override
    public MercPoint getStartPoint() {
        // Null for an empty route, so callers must check before use.
        MercPoint startPoint = null;
        int numPoints = pointCount();
        if (numPoints > 0) {
            int pointX = pixelX.getAt(0);
            int pointY = pixelY.getAt(0);
            startPoint = new MercPoint(pointX, pointY);
        }
        return startPoint;
    }

    // returns the index of the following segment
    public int smoothAround(int aSegmentIndex) {
        int result = aSegmentIndex + 1;
        return result;
    }

    // builds the segment index used by assistance queries
    void validate() {
        // Must run after the points are in place: collectCandidates fails before it, and points
        // added later are not indexed.
        this.segmentIndex = new SegmentIndex(this.getXs(), this.getYs());
    }

    // returns the memoized route distances for a given vertex ordinal
    public float getDistance(int aIndex){
        // NaN when distances are not computed yet or aIndex is past the end; a negative index
        // throws.
        float value = Float.NaN;
        if (this.distances != null) {
            if (aIndex < this.distances.length) {
                value = this.distances[aIndex];
            }
        }
        return value;
    }

    // pre-computes cumulative route distances for ETA estimation
    public void recomputeOffsets() {
        // Runs only once, so later calls keep the first distances even if the points change.
        if (this.distances == null) {
            this.distances = this.computeDistances();
            this.baseDistance = this.distances[0];
        }
    }
}
