package milator.assist;

// Listener interface for receiving guidance state changes.
public interface GuidanceListener {
    /**
     * AssistController drops every call while paused or stopped; none are queued.
     */
    void onReset();
    void onSnap(float aStart, float aEnd);
    void onGuidance(int aLater, int aStart, int aEnd, float aX, long aY, float aSource);
    void onOffRoute(int aLater, int aStart, int aEnd, float aX, long aY, float aSource);
}
