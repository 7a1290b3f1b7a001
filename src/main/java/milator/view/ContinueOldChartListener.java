/*
 * Dismiss handler of the old-chart warning. It closes message dialog 1 and reports that the
 * expired chart will still be used.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ContinueOldChartListener implements OnClickListener {
	final ExpiredMapDialogs emd;
	ContinueOldChartListener(ExpiredMapDialogs dialogs) {
		this.emd = dialogs;
	}

	public void onClick(DialogInterface dialog, int which) {		
		try {
			emd.activity.dismissDialog(1);
		} catch (Exception ex) {
			//ignore
		}
		emd.notifyCallback(true);
	}
}
