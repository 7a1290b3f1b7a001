package milator.view;

/**
 * Holds the track load result so that owner.showTrackLoadResult runs later, on the UI thread.
 */
class DeferredTrackRunnable implements Runnable {
  final TrackNavigatorView owner;
  final boolean isError;
  final String message;

  DeferredTrackRunnable(TrackNavigatorView owner, boolean isError, String message) {
    this.owner = owner;
    this.isError = isError;
    this.message = message;
  }

  @Override
  public void run() {
    owner.showTrackLoadResult(isError, message);
  }
}
