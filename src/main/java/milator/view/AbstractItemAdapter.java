/*
 * Base list adapter for ListItem entries held in the inherited items vector. Each row shows an
 * item's description over its formatted scale value. Subclasses fill a row by calling getView2,
 * which goes through bindRow. They can reorder the items in place with sortByName or sortByScale,
 * which also refresh the list, and export each item's name and label as FormPart pairs with
 * toEntries.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import milator.util.CoordinateFormat;
import milator.util.FormPart;

abstract public class AbstractItemAdapter extends LabelListAdapter {
	public AbstractItemAdapter(Context context) {
        super(context);
    }
	
	/**
	 * Reuses the recycled row when one is passed; otherwise it inflates the three-text layout
	 * without attaching it to parent. All three texts are set on every call, so text left over
	 * from a recycled row is always overwritten.
	 */
	protected View bindRow(View view, ViewGroup parent, String topLeft, String topRight, String secondLine) {
		RelativeLayout layout;
		if (view == null) {
			layout = (RelativeLayout)inflater.inflate(LayoutIds.tleft_tright_bline, parent, false);
		} else {
			layout = (RelativeLayout)view;
		}
		TextView topLeftView = (TextView)layout.findViewById(ViewIds.topLeft);
		TextView topRightView = (TextView)layout.findViewById(ViewIds.topRight);
		TextView secondView = (TextView)layout.findViewById(ViewIds.secondLine);
		topLeftView.setText(topLeft);
		topRightView.setText(topRight);
		secondView.setText(secondLine);
		return layout;
	}
	
	/**
	 * A null item still produces a row, with empty texts. The top-right slot is always blank here.
	 */
	protected View getView2(int position, View convertView, ViewGroup parent) {
		String line1 = "";
		String line2 = "";
 		Object obj = getItem(position);
 		if (obj != null) {
 			ListItem item = (ListItem) obj;
 			line1 = item.getDescription();
 			line2 = CoordinateFormat.formatScale(item.getValue());
 		}
		return bindRow(convertView, parent, line1, "", line2);
	}
	
	/**
	 * Both comparators are built once per adapter instance and are given the adapter, so every
	 * sort reuses them.
	 */
	private Comparator nameComparator = new NameComparator(this);
	private Comparator scaleComparator = new DistanceComparator(this);

	protected void sortByName() {
		// Sorts the shared items vector in place. notifyDataSetChanged is needed so the list
		// redraws in the new order.
		Collections.sort(items, nameComparator);
		notifyDataSetChanged();
	}
	
	protected void sortByScale() {
		Collections.sort(items, scaleComparator);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null, not an empty vector, when items is null. Pairs come out in the current item
	 * order, so calling this after a sort exports them sorted.
	 */
	public Vector toEntries() {
		Vector v = null;
		if (items != null) {
			Enumeration en = items.elements();
			v = new Vector();
			while (en.hasMoreElements()) {
				ListItem item = (ListItem) en.nextElement();
				String key = item.getName();
				String displayText = item.getLabel();
				v.addElement(new FormPart(key, displayText));
			}
		}
		return v;
	}
}
