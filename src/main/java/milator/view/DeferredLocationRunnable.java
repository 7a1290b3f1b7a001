/*
 * When run, delivers a location outcome to the owner. A non-null location is passed with an empty
 * message; otherwise null is passed with the stored message. The message therefore only reaches
 * the owner when there is no location.
 */
package milator.view;

class DeferredLocationRunnable implements Runnable {
  final TrackNavigatorView owner;

  final android.location.Location location;
  final String message;
  DeferredLocationRunnable(TrackNavigatorView owner, android.location.Location location, String msg) {
    this.owner = owner;
    this.location = location;
    this.message = msg;
  }

  @Override
  public void run() {
    if (location != null) {
      owner.onLocationResult(location, "");
    } else {
      owner.onLocationResult((android.location.Location) null, message);
    }
  }

}
