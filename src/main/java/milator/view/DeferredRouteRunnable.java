/*
 * Holds loaded route-edit data: track type, empty-points flag, group key, track record and
 * painter. When run() executes, it hands all of it unchanged to the owner's onRouteEditLoaded. The
 * values are fixed at construction, so the later call uses what was captured then, not the owner's
 * current state.
 */
package milator.view;

import milator.storage.TrackRecord;
import milator.tracker.TrackPainter;

class DeferredRouteRunnable implements Runnable {
  final TrackNavigatorView owner;

  final int trackType;
  
  final boolean noPoints;
  final String groupKey;
  final TrackRecord trackRecord;
  final TrackPainter tracker;

  DeferredRouteRunnable(TrackNavigatorView owner,
                               int trackType, boolean noPoints,
                               String groupKey,
                               TrackRecord trackRecord,
                               TrackPainter tracker) {
    this.owner = owner;
    this.trackType = trackType;
    this.noPoints = noPoints;
    this.groupKey = groupKey;
    this.trackRecord = trackRecord;
    this.tracker = tracker;
  }

  @Override
  public void run() {
    owner.onRouteEditLoaded(trackType, noPoints, groupKey, trackRecord, tracker);
  }
  
  

}
