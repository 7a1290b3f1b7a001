package milator.view;

import milator.assist.AssistRouteSource;

/**
 * Holds the assist start result so that owner.onAssistReady runs later, when this runnable is
 * run.
 */
class DeferredDialogRunnable implements Runnable {
  final TrackNavigatorView owner;
  final boolean noPoints;
  final String groupKey;
  final AssistRouteSource source;

  DeferredDialogRunnable(TrackNavigatorView owner, boolean noPoints,
                                String groupKey, AssistRouteSource source) {
    this.owner = owner;
    this.noPoints = noPoints;
    this.groupKey = groupKey;
    this.source = source;
  }

  @Override
  public void run() {
    owner.onAssistReady(noPoints, groupKey, source);
  }
}
