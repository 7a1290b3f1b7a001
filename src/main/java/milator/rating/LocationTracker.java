package milator.rating;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import milator.storage.ProductVariant;

/**
 * Rating helper: opens the app's page on the market and describes the installed app for the user.
 */
public class LocationTracker {
	public static void showRatingPage(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductVariant.getMarketUrl()));
		context.startActivity(intent);
	}

	/**
	 * Name, package and version of the installed app; the version stays empty if the lookup fails.
	 */
	public static String getRatingStats(Context activity) {
		String version = "";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return ProductVariant.getDisplayName() + " (" + ProductVariant.getPackageName() + ") v" + version;
	}
}
