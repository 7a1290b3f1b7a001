/*
 * Starts a file download when a child row of the expandable map list is clicked. It uses the row
 * node's FormPart, passing its name as the key and its value as the display name.
 */
package milator.view;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import milator.util.FormPart;
import milator.util.TreeNode;

class MapnameDownloadChildClickListener implements ExpandableListView.OnChildClickListener {

	final MapnameDownloadScreen screen;

	MapnameDownloadChildClickListener(MapnameDownloadScreen screen) {
		this.screen = screen;
	}

	public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l)
	{
		boolean handled = false;
		ExpandableListAdapter listAdapter = expandablelistview.getExpandableListAdapter();
		TreeNode child = (TreeNode)listAdapter.getChild(i, j);
		if(child != null)
		{
			Object data = child.getData();
			if(data != null)
			{
				FormPart pair = (FormPart)data;
				String key = (String)pair.name;
				String name = (String)pair.value;
				screen.startDownloadFile(key, name);
				handled = true;
			}
		}
		// Returns false when the row has no node or no data, so the list's default click handling
		// still runs.
		return handled;
	}

}
