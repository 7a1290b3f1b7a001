/*
 * Forwards row clicks to TableListView.onRowClick, casting the parent to ListView, the only view
 * it is attached to.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class TableItemClickListener implements AdapterView.OnItemClickListener {
	private final TableListView table;

	TableItemClickListener(TableListView table) {
		this.table = table;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		this.table.onRowClick((ListView)parent, view, position, rowId);
	}	
}
