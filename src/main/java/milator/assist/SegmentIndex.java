package milator.assist;

import java.util.Iterator;
import java.util.List;

import milator.storage.AppSettings;
import milator.util.FloatList;
import milator.util.GeoMath;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.strtree.STRtree;

// Spatial index for best-fit segment finding using an R-tree.
// Used when a new GPS sample arrives to determine if the device is still on the route.
public class SegmentIndex {
    /**
     * Held by reference: findCandidates reads coordinates from these lists, while the tree keeps
     * only segment numbers.
     */
    private FloatList routeCoords;
    private FloatList otherCoords;
    private STRtree segmentTree;
    private float[] bounds;
    private float[] scratch;

    // builds the index from route coordinates
    public SegmentIndex(FloatList aEdgeXs, FloatList aEdgeYs){
        this.routeCoords = aEdgeXs;
        this.otherCoords = aEdgeYs;
        this.segmentTree = new STRtree();
        this.bounds = new float[4];
        this.scratch = new float[3];
        int edgeCount = this.routeCoords.count();
        float[] xs = this.routeCoords.getValues();
        float[] ys = this.otherCoords.getValues();

        // Segment i joins points i and i + 1, matching AssistRoute's segment numbering; n points
        // give n - 1 segments, and fewer than two points leave the tree empty.
        for (int i = 1; i < edgeCount; i = i + 1) {
            insertSegment(xs[i - 1], ys[i - 1], xs[i],
                ys[i], i - 1);
        }
    }

    // adds a segment to the R-tree spatial index
    private void insertSegment(float aFromX, float aFromY, float aToX, float aToY, int aIndex) {
        this.segmentTree.insert(
            new Envelope(aFromX, aToX, aFromY, aToY),
            new Integer(aIndex));
    }

    // finds candidate segments within search limit of the point
    public void findCandidates(float aX, float aY, CandidateList aList){
        // Settings are read on every query, so a changed search limit applies without rebuilding
        // the tree.
        int searchLimit = AppSettings.getInstance().getSearchLimit();
        GeoMath.computeBounds(aX, aY,
            this.bounds, searchLimit, searchLimit);
        float minX = this.bounds[0];
        float minY = this.bounds[1];
        float maxX = this.bounds[2];
        float maxY = this.bounds[3];
        Envelope searchBounds = new Envelope(minX, maxX,
            minY, maxY);
        // Results come back unordered; CandidateList.add sorts them and keeps only the nearest
        // few.
        List edges = this.segmentTree.query(searchBounds);

        float[] xs = this.routeCoords.getValues();
        float[] ys = this.otherCoords.getValues();
        // Cleared on every call, so the list holds only this query's segments.
        aList.clear();

        Iterator iterator = edges.iterator();
        while (iterator.hasNext()) {
            int indexValue = (Integer) iterator.next();
            float startX = xs[indexValue];
            float startY = ys[indexValue];
            float endX = xs[indexValue + 1];
            float endY = ys[indexValue + 1];

            // scratch receives the distance and the matched point on the segment
            a.a.a.a.a.a.c.a.d.a(startY, startX, endY, endX, aY, aX, this.scratch);
            // Arguments go y before x, and the matched point comes back as scratch[1] = y and
            // scratch[2] = x.
            float distance = this.scratch[0];
            float matchedX = this.scratch[2];
            float matchedY = this.scratch[1];
            aList.add(indexValue, distance, matchedX, matchedY);
        }
    }
}
