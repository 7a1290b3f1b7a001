/*
 * Orders ListItem objects by label. A null label counts as "", so items without a label sort
 * before any non-empty label.
 */
package milator.view;

import java.util.Comparator;

class NameComparator implements Comparator {
	final AbstractItemAdapter owner;
	NameComparator(final AbstractItemAdapter owner) {
		this.owner = owner;
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be ListItem instances, or this cast throws ClassCastException.
		ListItem 	ti      = (ListItem)lhs,
					to      = (ListItem)rhs;
		String      t1      = ti.getLabel(),
					t2      = to.getLabel();
		
		if (t1 == null) {
			t1 = "";
		}     
		if (t2 == null) {
			t2 = "";
		}        
		return t1.compareTo(t2);
	}

}
