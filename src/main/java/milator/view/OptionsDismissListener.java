/*
 * Item click handler that dismisses the options activity's dialog with id 7 and ignores any
 * exception the dismissal throws.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class OptionsDismissListener implements android.widget.AdapterView.OnItemClickListener {

	final OptionsActivity activity;

	OptionsDismissListener(OptionsActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		try {
			activity.dismissDialog(7);
		} catch(Exception exception) { }
	}

}
