package milator.assist;

import milator.storage.TrackRecord;

// Callback interface for receiving route request completion.
public interface RouteCallback {
    /**
     * RouteStarter calls this at most once per run; aRouteRecord is null whenever the request
     * failed.
     */
    void onRouteResult(boolean aHasError, String aErrorMessage, TrackRecord aRouteRecord);
}
