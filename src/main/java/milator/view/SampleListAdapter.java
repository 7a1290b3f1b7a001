/*
 * Serves a sample expandable list with one group named by groupNames. Group 0 reports exactly one
 * child, and that child is the view returned by list.getListContainer() rather than a name label.
 * Any other group would list its row of childNames as 64 px text labels built by createLabel.
 * getGroup and getChild index the arrays directly, so out-of-range positions throw.
 */
package milator.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class SampleListAdapter extends BaseExpandableListAdapter 
{
	final ExpandableList1 list;
	// Sample data set. childNames[i] holds the children of group i.
	private String[] groupNames = new String[] { "People Names"};

	
	private String[][] childNames = new String[][] 
	{ 
			new String[] { "Arnold", "Barry", "Chuck", "David" }, 
			new String[] { "Ace", "Bandit", "Cha-Cha", "Deuce" },
			new String[] { "Fluffy", "Snuggles"},
			new String[] { "Goldy", "Bubbles" }
	};

	public SampleListAdapter(ExpandableList1 list) 
	{
		super();
		this.list = list;
	}

	public TextView createLabel()
	{
		// Rows fill the parent's width at a fixed height of 64 px.
		AbsListView.LayoutParams wrapWrap = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(list);
		textView.setLayoutParams(wrapWrap);
		// Center the text vertically
		textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// Set the text starting position to 36 pixels from the left
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}
	public Object getChild(int groupPosition, int childPosition) 
	{
		return childNames[groupPosition][childPosition];
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		return (long)childPosition;
	}

	/**
	 * For group 0 this returns the list container, or returns a recycled view as it is after
	 * printing a diagnostic when that view is not an ExpandableListView. Other groups reuse a
	 * recycled TextView after a type check that only prints a message, or build a new label.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		TextView textView = null;
		if (convertView == null)
		{
			if(groupPosition == 0)
			{
				View lv = list.getListContainer();
				return lv;
			}
			else
			{ 
				textView = createLabel();
			}
		}
		else
		{
			if(groupPosition == 0)
			{
				if(!(convertView instanceof ExpandableListView))
				{
					System.out.println("bug 2");	
				}
				return convertView;
			}
			else
			{
				if(!(convertView instanceof TextView))
				{
					System.out.println("bug");	
				}
			}
			textView = (TextView) convertView;
		}
		textView.setText(getChild(groupPosition, childPosition).toString());

		return textView;
	}

	/**
	 * Group 0 always has one child, the embedded container; other groups take their child count
	 * from their childNames row.
	 */
	public int getChildrenCount(int groupPosition) 
	{
		int rt = 1;
		if(groupPosition != 0)
		{
			rt = childNames[groupPosition].length;
		}
		return rt;
	}

	public Object getGroup(int groupPosition) 
	{
		return groupNames[groupPosition];
	}

	public int getGroupCount() 
	{
		return groupNames.length;
	}

	/**
	 * Ids are positions, which stay fixed because the data arrays never change.
	 */
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{		
		TextView textView = null;
		if (convertView == null) 
		{
			textView = createLabel(); 
		}
		else
		{
			textView = (TextView) convertView;
		}
		textView.setText(getGroup(groupPosition).toString());

		return textView;
	}

	public boolean hasStableIds() 
	{
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
