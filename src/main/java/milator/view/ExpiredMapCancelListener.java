/*
 * Cancel handler of the expired-map dialog. It closes yes/no dialog 2 and shows the
 * continue-with-old-chart warning, which ends in a callback.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ExpiredMapCancelListener implements OnClickListener {
	final ExpiredMapDialogs emd;
	ExpiredMapCancelListener(ExpiredMapDialogs dialogs) {
		this.emd = dialogs;
	}

	public void onClick(DialogInterface di, int i) {
		try {
			emd.activity.dismissDialog(2);
		} catch (Exception ex) {
			//ignore
		}

		emd.showOldChartWarning();
	}
}
