/*
 * Saves the entered coordinates and name through the owner as a type 2 waypoint, with no owning
 * collection and track index -1.
 */
package milator.view;

class DefaultValueListener implements CoordinateListener {
  final TrackNavigatorView owner;

  DefaultValueListener(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public void onCoordinates(float lat, float lng, float elev, String name) {
    owner.handleWaypointSave(lat, lng, elev, name, 2, null, -1);
  }

}
