/*
 * Wraps a sync item so it can be shown as a text label whose text is the item's name. getItem
 * returns the wrapped item.
 */
package milator.view;

import milator.storage.SyncItem;

class LineItem implements TextLabel {
  final TrackNavigatorView owner;

  SyncItem item;
  public LineItem(TrackNavigatorView owner, SyncItem item) {
    this.owner = owner;
    this.item = item;
  }
  final SyncItem getItem() {
    return item;
  }
  @Override
  public String getLabel() {
    return item.getName();
  }

}
