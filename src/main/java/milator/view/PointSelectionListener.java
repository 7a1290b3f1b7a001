package milator.view;

import milator.poi.WaypointCollection;

class PointSelectionListener implements CoordinateListener {
  final TrackNavigatorView owner;

  PointSelectionListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onCoordinates(float lat, float lng, float elev, String name) {
    // Without a POI list adapter the coordinates are dropped. Otherwise they are saved as type 4 into
    // the adapter's collection at the selected track.
    if (owner.poiListAdapter != null) {
      WaypointCollection owningCollection = this.owner.poiListAdapter.getPoiList();
      owner.handleWaypointSave(lat, lng, elev, name,
                               4,
                               owningCollection,
                               owner.selectedTrackIndex);
    }
  }
}
