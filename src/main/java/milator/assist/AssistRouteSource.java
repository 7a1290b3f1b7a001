package milator.assist;

import milator.overlay.MercPoint;
import milator.poi.WaypointCollection;
import milator.tracker.TrackPainter;

// Assist route snapshots consumed by assistance controller.
public interface AssistRouteSource extends TrackPainter {
    /**
     * AssistController casts its source to AssistRoute, so other implementations fail there.
     */
    WaypointCollection getRouteData();
    MercPoint getStartPoint();
}
