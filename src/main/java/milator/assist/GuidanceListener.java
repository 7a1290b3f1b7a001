/*
 * Receives AssistController's events: a reset, a snapped point, and the segment, target, remaining
 * distance, ETA and heading delta for guidance or off-route updates.
 */
package milator.assist;

// Listener interface for receiving guidance state changes.
public interface GuidanceListener {
    void onReset();
    void onSnap(float aX, float aY);
    void onGuidance(int aWayIndex, int aTargetPointIndex, int aTargetPoiIndex, float aDistance,
        long aEtaMillis, float aHeadingDelta);
    void onOffRoute(int aWayIndex, int aTargetPointIndex, int aTargetPoiIndex, float aDistance,
        long aEtaMillis, float aHeadingDelta);
}
