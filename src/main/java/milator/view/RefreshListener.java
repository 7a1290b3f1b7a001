/*
 * Ignores the coordinates and name it receives and only asks the owner to start locating.
 */
package milator.view;

class RefreshListener implements CoordinateListener {
  final TrackNavigatorView owner;

  RefreshListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onCoordinates(float lat, float lng, float elev, String name) {
    owner.startLocating();
  }

}
