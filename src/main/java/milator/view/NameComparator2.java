/*
 * Orders FormPart items by their String values using String.compareTo, which is case-sensitive, so
 * "Zermatt" sorts before "alps".
 */
package milator.view;

import java.util.Comparator;

import milator.util.FormPart;

class NameComparator2 implements Comparator {

	final MapnameSelectionAdapter owner;

	NameComparator2(MapnameSelectionAdapter owner) {
		this.owner = owner;
	}

	public int compare(Object left, Object right) {
		FormPart leftItem = (FormPart)left;
		FormPart rightItem = (FormPart)right;
		String leftName = (String)leftItem.value;
		String rightName = (String)rightItem.value;
		return leftName.compareTo(rightName);
	}

}
