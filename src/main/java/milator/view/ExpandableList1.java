/*
 * Shows an expandable list backed by a SampleListAdapter and answers long-press context menu
 * choices with a toast naming the pressed row. onCreate installs the adapter and registers the
 * list for context menus, onCreateContextMenu builds a one-entry menu, and onContextItemSelected
 * decodes the pressed row's packed position to tell groups from children. getListContainer builds
 * a second list view with its own adapter on its first call and returns that same view afterwards.
 */
package milator.view;

import android.app.ExpandableListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

public
class ExpandableList1 extends ExpandableListActivity
{
    private ExpandableListView listView = null;
    ExpandableListAdapter adapter;
    /**
     * The view is created only while listView is null, so the adapter is attached once and later
     * calls get the cached instance.
     */
    View getListContainer() {
	 if (listView == null) {
	     listView = new ExpandableListView(this);
	     SampleListAdapter adp = new SampleListAdapter(this);
	     listView.setAdapter(adp);
	 }
 
	 return listView;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	// The menu info has the expandable-list type because the context menu is registered on the
	// activity's expandable list in onCreate.
	ExpandableListView.ExpandableListContextMenuInfo info =
	    (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	// The pressed row's view is cast to TextView, and its text prefixes the toast.
	String title = ((TextView) info.targetView).getText().toString();

	// The packed position holds both the group and the child index in one value, and its type says
	// which are meaningful; for child 2 in group 0 the toast reads "title: Child 2 clicked in
	// group 0".
	int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	    int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	    int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
	    Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos,
		Toast.LENGTH_SHORT).show();
	    return true;
	} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
	    int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	    Toast.makeText(this, title + ": Group " + groupPos + " clicked", Toast.LENGTH_SHORT).show();
	    return true;
	}

	// Any other position type is left unhandled by returning false.
	return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SampleListAdapter(this);
        setListAdapter(adapter);
	// Registering the list is what makes a long press open the menu built in onCreateContextMenu.
	registerForContextMenu(getExpandableListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	menu.setHeaderTitle("Sample menu");
	// The single item has no id, so selection handling relies only on the row's position info.
	menu.add("Sample action");
    }
}
