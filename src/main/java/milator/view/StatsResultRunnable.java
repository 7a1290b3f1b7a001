package milator.view;

import android.view.View;

import milator.stats.TrackStats;

/**
 * Hands a finished track analysis to the screen on the UI thread: the progress dialog is
 * dismissed, then the error is shown, or the statistics view with the merged summary.
 */
class StatsResultRunnable implements Runnable {
  final TrackNavigatorView owner;
  final TrackStats summary;
  final boolean isError;
  final String message;

  StatsResultRunnable(TrackNavigatorView owner, TrackStats summary, boolean isError, String message) {
    this.owner = owner;
    this.summary = summary;
    this.isError = isError;
    this.message = message;
  }

  @Override
  public void run() {
    ActivityWithBuiltInDialogs activity = (ActivityWithBuiltInDialogs) owner.getContext();
    try {
      activity.dismissDialog(0);
    } catch (Exception e) {
    }
    if (isError) {
      activity.showMessageDialog("Error", message, null);
      activity.showDialog(1);
    } else if (summary != null) {
      View statsView = owner.getTrackStatsView(summary);
      Integer viewPos = (Integer) statsView.getTag();
      if (viewPos != null) {
        owner.showChildView(viewPos.intValue());
      }
    }
  }
}
