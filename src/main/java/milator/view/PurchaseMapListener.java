/*
 * Purchase button of the download result for codes 1 and 2. It closes yes/no dialog 2 and opens
 * the same purchase page used for expired maps.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PurchaseMapListener implements OnClickListener {
	final ChartDownloader cd;
	PurchaseMapListener(ChartDownloader downloader) {
		this.cd = downloader;
	}

	public void onClick(DialogInterface di, int i) {
		try {
			cd.activity.dismissDialog(2);
		} catch (Exception e) {
			//
		}

		ExpiredMapDialogs.openPurchasePage(cd.activity);
	}
}
