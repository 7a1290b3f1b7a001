/*
 * Draws each row of a TableListView as a horizontal layout of text views, one per column.
 */
package milator.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class TableRowAdapter extends LabelListAdapter {
	private final TableListView owner;

	TableRowAdapter(TableListView owner, Context context) {
		super(context);
		this.owner = owner;
	}
	
	/**
	 * Reuses convertView when one is given, fills the first getColumnCount children with the
	 * item's cells in bold, and hides the rest. Each item must be a TableRow, and a null item
	 * leaves the layout's text as it was.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		LinearLayout horizontalLayout = null;
		
		if (convertView == null){
			// Inflated against the parent for its layout parameters but not attached, because the
			// list adds the row itself.
			horizontalLayout = (LinearLayout)inflater.inflate(LayoutIds.textviews_in_row, parent, false);
		}
		else {
			horizontalLayout = (LinearLayout)convertView;
		}
		
		Object data = getItem(index);
		if (data != null) {
			TableRow tableRow = (TableRow)data;
			
			int columnCount = this.owner.getColumnCount();
			int maxColumns = horizontalLayout.getChildCount();
			
			// display the contents in each child
			for (int i = 0; i < columnCount; i++) {
				TextView val = (TextView)horizontalLayout.getChildAt(i);
				val.setTypeface(Typeface.DEFAULT_BOLD);
				// Set up the text view
				val.setText(tableRow.getCell(i));
			}
			
			// if there are more children than columns, hide the unused columns
			if (maxColumns > columnCount) {
				for (int i = columnCount; i < maxColumns; i++) {
					TextView val = (TextView)horizontalLayout.getChildAt(i);
					val.setVisibility(View.GONE);
				}
			}
		}
		
		return horizontalLayout;
	}
}
