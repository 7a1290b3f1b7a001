/*
 * Sets the text of the activity's progress dialog on the UI thread to a message captured in
 * onMessage.
 */
package milator.view;

class SetProgressMessageRunnable implements Runnable {
  final TrackExportController owner;
  final String message;

  SetProgressMessageRunnable(TrackExportController owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
    this.owner.activity.getProgressDialog().setMessage(this.message);
  }
}
