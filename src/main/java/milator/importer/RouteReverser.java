/*
 * Builds a new route from an existing one with its point order reversed. Child tracks are taken in
 * reverse order, and each is reversed, re-timed back to back and exported into a temporary route
 * named "Reversed - " plus the original name. If the source has pivot waypoints or an end-point
 * collection, they are reversed as well, and the pivot indices are remapped to the new order.
 * updateRoute then attaches them and registers the new route in the store's list.
 */
package milator.importer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import milator.poi.WaypointCollection;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.tracker.GpsPoint;
import milator.tracker.Track2;
import milator.util.IntList;
import milator.util.VectorUtils;

public class RouteReverser
{
    boolean busy;
    String message;
    
    public RouteReverser()
    {
        this.busy = false;
        this.message = "";
    }
    
    public TrackRecord reverseRoute(TrackRecord route) throws IOException, StoreException
    {
        Vector records = null;
        Enumeration e;
        RouteStore store = RouteStore.getInstance();
        String newRouteName = "Reversed - " + route.pop();
        TrackRecord revRoute = store.createTempRoute(newRouteName, true);

        records = route.getChildren();
        
        //Reverse the order of the child tracks
        VectorUtils.reverse(records);
        
        e = records.elements();
        // Tracks are re-timed back to back. Each starts at the previous start plus its last
        // point's time offset in milliseconds, so a last point at 12500 shifts the next start by
        // 12500.
        long origStartTime = System.currentTimeMillis();
        //number of points exported so far
        int startpointId = 0;
        for( ; e.hasMoreElements(); ) 
        {
            TrackSource boundsHolder = (TrackSource)e.nextElement();
            Track2 bucket = boundsHolder.getSource();
            
            int boundSize = bucket.pointCount();
            // Empty tracks are skipped and do not count toward startpointId, so the index
            // remapping below counts only exported points.
            if(boundSize <= 0)
            {
                continue;
            }

            bucket.reverse();
            bucket.setStartTime(origStartTime);
            startpointId = startpointId + boundSize;
            
            final boolean bLast = !e.hasMoreElements();
            store.exportRoute(revRoute, bucket);
            GpsPoint lastPoint = bucket.lastPoint();
            if(lastPoint != null)
            {
                long pointOffset = (long)lastPoint.getTimeOffset();
                origStartTime += pointOffset;
            }
        }

        WaypointCollection pivotColl = null;
        IntList createdWriter = null;
        // pivotColl and createdWriter stay null unless isReadOnly() is true; endPointColl stays
        // null unless isEmpty2() is true.
        if(route.isReadOnly())
        {
            pivotColl = route.pushOrUnwind(13);
            pivotColl.reverse();
            int size = 0;
           
            createdWriter = route.createWriter();
            size = createdWriter.count();
            //map each index onto the reversed point order
            for(int j = 0; j < size; ++j)
            {
                int idx = createdWriter.getAt(j);
                // An index i becomes startpointId - 1 - i. With 10 exported points, index 2 maps
                // to 7 and index 0 to 9.
                idx = startpointId - 1 - idx;
                createdWriter.set(idx, j);
            }
            
            // Reversing the list afterwards makes its order follow the reversed route instead of
            // the original one.
            createdWriter.reverse();
        }

        WaypointCollection endPointColl = null;
        if(route.isEmpty2())
        {
            endPointColl = route.getPointAt(13);
            endPointColl.reverse();
        }
        
        store.updateRoute(revRoute, createdWriter, pivotColl, endPointColl);
        
        return revRoute;
    }
}
