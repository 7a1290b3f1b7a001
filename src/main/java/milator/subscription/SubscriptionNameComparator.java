/*
 * Orders Subscription objects by name with String.compareTo, so that equal names sort next to each
 * other for grouping.
 */
package milator.subscription;

import java.util.Comparator;

final class SubscriptionNameComparator implements Comparator  {
	@Override
	public int compare (Object obj1, Object obj2) {
		Subscription s1 = (Subscription) obj1;
		Subscription s2 = (Subscription) obj2;
		return s1.getName().compareTo(s2.getName());
	}

}
