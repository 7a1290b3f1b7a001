/*
 * Update handler of the expired-map dialog. It closes yes/no dialog 2 and opens the purchase page;
 * the chart callback is not called on this path.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ExpiredMapUpdateListener implements OnClickListener {
	final ExpiredMapDialogs emd;
	ExpiredMapUpdateListener(ExpiredMapDialogs dialogs) {
		this.emd = dialogs;
	}

	public void onClick(DialogInterface di, int which) {
		try {
			emd.activity.dismissDialog(2);
		} catch (Exception ex) {
			//ignore
		}

		ExpiredMapDialogs.openPurchasePage(emd.activity);
	}
}
