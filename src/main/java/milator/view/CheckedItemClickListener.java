/*
 * Forwards a button click to an IntCallback with the list's checked row position, which is -1
 * (ListView.INVALID_POSITION) when no row is checked.
 */
package milator.view;

import android.view.View;
import android.widget.ListView;

class CheckedItemClickListener implements View.OnClickListener {

	final ActivityWithBuiltInDialogs dialogs;
	final ListView list;
	final IntCallback mapList;

	CheckedItemClickListener(ActivityWithBuiltInDialogs dialogs, ListView list, IntCallback mapList) {
		this.dialogs = dialogs;
		this.list = list;
		this.mapList = mapList;
	}

	public void onClick(View view) {
		int i = list.getCheckedItemPosition();
		mapList.onResult(i);
	}

}
