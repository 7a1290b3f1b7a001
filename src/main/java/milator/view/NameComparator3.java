/*
 * Orders ApSupplier elements by the name each TrackRecord's pop() returns, ignoring case. Null
 * records sort before non-null ones, and two nulls compare equal. getAp is called on both elements
 * at every comparison.
 */
package milator.view;

import java.util.Comparator;
import milator.storage.TrackRecord;

class NameComparator3 implements Comparator {
  final TrackNavigatorView owner;

  NameComparator3(TrackNavigatorView owner) {
    this.owner = owner;
  }

  @Override
  public int compare(Object obj1, Object obj2) {
    ApSupplier s1 = (ApSupplier) obj1;
    ApSupplier s2 = (ApSupplier) obj2;
    TrackRecord ap1 = s1.getAp();
    TrackRecord ap2 = s2.getAp();

    final int result;
    if (ap1 != null && ap2 != null) {
      String name1 = ap1.pop();
      String name2 = ap2.pop();
      result = name1.compareToIgnoreCase(name2);
    } else if (ap1 == null && ap2 != null) {
      result = -1;
    } else if (ap1 != null && ap2 == null) {
      result = 1;
    } else {
      result = 0;
    }
    return result;
  }

}
