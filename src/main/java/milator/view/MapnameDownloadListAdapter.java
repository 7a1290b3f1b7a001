/*
 * Adapter that shows the top-level nodes of a NodeTree as single-line text rows, using each node's
 * data as its String label.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import milator.util.NodeTree;
import milator.util.TreeNode;

class MapnameDownloadListAdapter extends BaseAdapter {

	final MapnameDownloadScreen screen;
	private Context context;
	private LayoutInflater inflater;
	private NodeTree items;

	public MapnameDownloadListAdapter(MapnameDownloadScreen screen, Context context) {
		super();
		this.screen = screen;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// There is no tree until setItems is called, so the list is empty until then.
		items = null;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(NodeTree nodes) {
		items = nodes;
	}

	public int getCount()
	{
		int i;
		if(items != null)
			i = items.getNodeCount();
		else
			i = 0;
		return i;
	}

	public Object getItem(int i)
	{
		Object item = null;
		// An out-of-range position, or a missing tree, gives null, which getView renders as an
		// empty row.
		if(items != null && i >= 0 && i < items.getNodeCount())
			item = items.getNode(i);
		return item;
	}

	public long getItemId(int i)
	{
		return 0L + (long)i;
	}

	public View getView(int i, View view, ViewGroup viewgroup)
	{
		TextView textview;
		// Reuses the recycled row when Android supplies one, and inflates simple_list_item_1
		// otherwise.
		if(view == null)
			textview = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, viewgroup, false);
		else
			textview = (TextView)view;
		TreeNode node = (TreeNode)getItem(i);
		String text;
		if(node != null)
			text = (String)node.getData();
		else
			text = "";
		textview.setText(text);
		return textview;
	}

}
