/*
 * Orders list items by ascending getValue; equal values compare as 0, and any comparison involving
 * NaN returns 1.
 */
package milator.view;

import java.util.Comparator;

class DistanceComparator implements Comparator {

  final AbstractItemAdapter owner;
  
  DistanceComparator(AbstractItemAdapter owner) {
    this.owner = owner;
  }
  
  @Override
  public int compare(Object obj1, Object obj2) {
    int result = 0;
    // A raw Comparator, so arguments that are not ListItem fail here with ClassCastException.
    ListItem item1 = (ListItem)obj1;
    ListItem item2 = (ListItem)obj2;
    float val1 = item1.getValue(); 
    float val2 = item2.getValue();
    if( val1 != val2 )
    {
      if( val1 < val2 )
      {
        result = -1;
      }
      else
      {
        result = 1;
      }
    }
    return result;
  }

}
