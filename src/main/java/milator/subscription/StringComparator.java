/*
 * Orders String elements by their natural ordering; any non-String element fails the cast.
 */
package milator.subscription;

import java.util.Comparator;

final class StringComparator implements Comparator  {
	@Override
	public int compare (Object obj1, Object obj2) {
		String s1 = (String) obj1;
		String s2 = (String) obj2;
		return s1.compareTo(s2);
	}
}
