/*
 * When run, replays a delete result to the owner and picks the handler by operation code. Code 1
 * goes to the map-track handler and code 2 to the day-track handler.
 */
package milator.view;

class DeferredModeRunnable implements Runnable {
  final TrackNavigatorView owner;
  
  final int deleteOp;
  final boolean aborted;
  final String message;
  
  DeferredModeRunnable(TrackNavigatorView owner,
                       int deleteOp,
                       boolean aborted,
                       String message) {
    this.owner = owner;
    this.deleteOp = deleteOp;
    this.aborted = aborted;
    this.message = message;
  }
  
  @Override
  public void run() {
    // Any other code matches no case, so run() then does nothing and the result is lost.
    switch (deleteOp) {
      case 1:
        owner.onMapTracksDeleted(deleteOp, aborted, message);
        break;
      case 2:
        owner.onDayTracksDeleted(deleteOp, aborted, message);
        break;
    }
  }

}
