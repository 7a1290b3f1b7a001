/*
 * Expandable list of the groups under one selected tree node. Each child of that node is a group
 * labelled by its String data, and each grandchild is a row showing its FormPart value. Every
 * count and lookup returns zero or null while no node is selected.
 */
package milator.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import milator.util.FormPart;
import milator.util.TreeNode;

public class MapnameExpandableAdapter extends BaseExpandableListAdapter {

	final MapnameDownloadScreen screen;
	/**
	 * Its children form the groups; after replacing it through setSelectedGroup, the list must be
	 * notified before it redraws.
	 */
	private TreeNode selectedGroup;

	public MapnameExpandableAdapter(MapnameDownloadScreen screen) {
		super();
		selectedGroup = null;
		this.screen = screen;
	}

	/**
	 * Rows are built in code rather than inflated, with the screen as their Context. Each row is
	 * 64 px high with 36 px of left padding, so labels sit indented and vertically centred.
	 */
	public TextView createTextView()
	{
		// Full width, with a 64 px row height.
		AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 64);
		TextView textview = new TextView(screen);
		textview.setLayoutParams(layoutparams);
		textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textview.setPadding(36, 0, 0, 0);
		return textview;
	}

	public void setSelectedGroup(TreeNode node)
	{
		selectedGroup = node;
	}

	/**
	 * Group i is child i of the selected node, and child j is that group's child j; a missing node
	 * at either level gives null.
	 */
	public Object getChild(int i, int j)
	{
		Object child = null;
		if(selectedGroup != null)
		{
			TreeNode group = selectedGroup.getChild(i);
			if(group != null)
				child = group.getChild(j);
		}
		return child;
	}

	public long getChildId(int i, int j)
	{
		return j;
	}

	public View getChildView(int i, int j, boolean isLastChild, View view, ViewGroup viewgroup)
	{
		TextView textview;
		if(view == null)
			textview = createTextView();
		else
			textview = (TextView)view;
		TreeNode child = (TreeNode)getChild(i, j);
		String text;
		if(child != null)
			text = (String)((FormPart)child.getData()).value;
		else
			text = "";
		textview.setText(text);
		return textview;
	}

	public int getChildrenCount(int i)
	{
		int j = 0;
		if(selectedGroup != null)
		{
			TreeNode group = selectedGroup.getChild(i);
			if(group != null)
				j = group.getChildCount();
		}
		return j;
	}

	public Object getGroup(int i)
	{
		Object group;
		if(selectedGroup != null)
			group = selectedGroup.getChild(i);
		else
			group = null;
		return group;
	}

	public int getGroupCount()
	{
		int i;
		if(selectedGroup != null)
			i = selectedGroup.getChildCount();
		else
			i = 0;
		return i;
	}

	public long getGroupId(int i)
	{
		return i;
	}

	public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewgroup)
	{
		TextView textview;
		if(view == null)
			textview = createTextView();
		else
			textview = (TextView)view;
		TreeNode group = (TreeNode)getGroup(i);
		String text;
		if(group != null)
			text = (String)group.getData();
		else
			text = "";
		textview.setText(text);
		return textview;
	}

	public boolean hasStableIds()
	{
		return true;
	}

	public boolean isChildSelectable(int i, int j)
	{
		return true;
	}

}
