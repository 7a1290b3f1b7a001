/*
 * Base for a table drawn as a header row above a ListView with a footer. Subclasses give the
 * column count, header labels, footer text and row click handling, and initViews calls them to
 * build the layout. initViews must therefore run before getRootView returns a view. Rows are drawn
 * by TableRowAdapter, which reads the column count from the same owner.
 */
package milator.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class TableListView {
	/**
	 * Protected so subclasses can fill it with TableRow items once initViews has created it.
	 */
	protected TableRowAdapter adapter;
	private LayoutInflater inflater;
	private View rootLayout;
	private ListView listView;
	
	public abstract int getColumnCount();
	public abstract String getColumnText(int index);

	protected void initViews(Context context) {
		LinearLayout verticalLayout = new LinearLayout(context);
		this.rootLayout = verticalLayout;
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout headerLayout = 
			(LinearLayout)inflater.inflate(LayoutIds.textviews_in_row_large, null);
		verticalLayout.addView(headerLayout);
		
		int columnCount = this.getColumnCount();
		int maxColumns = headerLayout.getChildCount();
		
		// The header layout fixes how many columns fit, so asking for more fails; for example, 5
		// columns against 4 header text views throws.
		if (columnCount > maxColumns) {
			throw new IllegalStateException("At max "+maxColumns+" columns are supported for now.");
		}
		
		// display column labels
		for (int i = 0; i < columnCount; i++) {
			TextView val = (TextView)headerLayout.getChildAt(i);
			String label = this.getColumnText(i);
			SpannableString s = new SpannableString(label);
			// Underlines the whole label, from index 0 to its length.
			s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
			val.setText(s);
		}
		
		// if there are more children than columns, hide the unused columns
		if (maxColumns > columnCount) {
			for (int i = columnCount; i < maxColumns; i++) {
				TextView val = (TextView)headerLayout.getChildAt(i);
				val.setVisibility(View.GONE);
			}
		}
		
		listView = new ListView(context);
		adapter = new TableRowAdapter(this, context);
		
		listView.setOnItemClickListener(new TableItemClickListener(this));
		
		// The footer is a stock one-line text item, coloured grey and centred.
		TextView footerView = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, null);
		footerView.setBackgroundColor(Color.GRAY);
		footerView.setGravity(Gravity.CENTER);
		String footer = this.getFooterText();
		footerView.setText(footer);
		
		// Added before setAdapter, which older Android releases require. The footer also takes the
		// list position after the last row, so onRowClick can receive that index.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		verticalLayout.addView(listView);
	}
	
	public View getRootView() {
		return this.rootLayout;
	}
	
	public abstract String getFooterText();
	
	public abstract void onRowClick(ListView listView, View itemView,
	                                int itemIndex, long itemId);
}
