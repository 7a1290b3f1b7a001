package milator.assist;

// Callback interface used to return a fully loaded route to the caller.
public interface AssistCallback {
    /**
     * AssistTask calls this at most once per run and never after cancellation.
     */
    void onAssistResult(boolean aHasError, String aErrorMessage, AssistRouteSource aRouteSource);
}
