/*
 * Toasts every choice value. Then 0 starts the tracking task, 1 starts the tracker and announces
 * the approach, and 2 stops both the tracker and the waypoint tracker. Any other value only shows
 * the toast.
 */
package milator.view;

import android.widget.Toast;

class ActionChoiceListener implements IntCallback {
  final TestActivity activity;

  ActionChoiceListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(int value) {
    Toast.makeText(activity, ""+value, Toast.LENGTH_SHORT).show();

    if (value == 0) {
      activity.startTrackingTask();
    } else if (value == 1) {
      activity.startTracker();
      activity.announceApproaching();
    } else if (value == 2){
      activity.stopTracker();
      activity.stopWaypointTracker();
    }
  }

}
