/*
 * Orders PackedRecord items by ascending scale, so cells nearest the centre sort first; any other
 * type fails the cast.
 */
package milator.overlay;

import java.util.Comparator;

final class DistanceComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        
        PackedRecord c1 = (PackedRecord)o1;
        PackedRecord c2 = (PackedRecord)o2;
        
        float s1 = c1.scale;
        float s2 = c2.scale;
        
        return (s1 < s2) ? -1 : ((s1 > s2) ? 1 : 0);
    }
}
