/*
 * Captures the outcome of a waypoint save: record type, group key, owning collection, whether it
 * was saved as new, and the saved name. When run() executes, it calls the owner's onWaypointSaved
 * with exactly those values. All fields are final and set once in the constructor, so the later
 * call sees them as they were at construction, not the owner's current state.
 */
package milator.view;

import milator.poi.WaypointCollection;

class DeferredLoadRunnable  implements Runnable {
  final TrackNavigatorView owner;

  final int trackRecordType;
  final String groupKey;
  final WaypointCollection owningCollection;
  final boolean savedAsNew;
  final String savedName;
  
  DeferredLoadRunnable(TrackNavigatorView owner,
                              int trackRecordType,
                              String groupKey,
                              WaypointCollection owningCollection,
                              boolean savedAsNew,
                              String savedName) {
    this.owner = owner;
    this.trackRecordType = trackRecordType;
    this.groupKey = groupKey;
    this.owningCollection = owningCollection;
    this.savedAsNew = savedAsNew;
    this.savedName = savedName;
  }
  
  @Override
  public void run() {
    owner.onWaypointSaved(trackRecordType, groupKey, owningCollection, savedAsNew, savedName);
  }

}
