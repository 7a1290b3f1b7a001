/*
 * Adapts a ScaleEntry to ListItem by reading each value from the wrapped entry on demand; the
 * label repeats the description and the title repeats the name.
 */
package milator.view;

import milator.catalog.ScaleEntry;

class RncCatalogItemWrapper extends ListItem {
  final RncCatalogWithScaleActivity activity;
  ScaleEntry item;

  public RncCatalogItemWrapper(RncCatalogWithScaleActivity activity, ScaleEntry item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public String getName()
  {
    return item.getName();
  }

  @Override
  public String getDescription()
  {
    return item.getDescription();
  }

  @Override
  public float getValue()
  {
    return item.getValue();
  }
  
  @Override
  public String getLabel()
  {
    return item.getDescription();
  }
  
  public String getTitle()
  {
    return item.getName();
  }
}
