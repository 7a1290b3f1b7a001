/*
 * Builds list rows for routes, binding each RouteListItem's title, status and distance summary as
 * three text lines through the base adapter's bindRow.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RouteListAdapter extends AbstractItemAdapter {

	public RouteListAdapter(Context context) {
		super(context);
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name1 = "", name2 = "", name3 = "";
		Object obj = getItem(position);
		// A null item still gets a row, with three empty strings.
		if(obj != null) {
			RouteListItem listItem = (RouteListItem)obj;
			name1 = listItem.getName2();
			name2 = listItem.getAddress();
			name3 = listItem.getDescription2();
		}
		return bindRow(convertView,parent,name1,name2,name3);
    }

}
