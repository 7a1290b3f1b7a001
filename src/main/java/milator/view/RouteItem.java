/*
 * Supplies a route by name and category. getAp asks the RouteStore singleton for a route on every
 * call, while the label shown is the category, not the name.
 */
package milator.view;

import milator.importer.RouteStore;
import milator.storage.TrackRecord;

class RouteItem implements ApSupplier, TextLabel {
  final TrackNavigatorView owner;

  String name;
  String category;
  public RouteItem(TrackNavigatorView owner, String name, String category) {
    this.owner = owner;
    this.name = name;
    this.category = category;
  }
  @Override
  public TrackRecord getAp() {
    TrackRecord ap = RouteStore.getInstance().createRoute(name, category);
    return ap;
  }
  @Override
  public String getLabel() {
    return category;
  }

}
