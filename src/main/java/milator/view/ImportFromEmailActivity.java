/*
 * Hands the launching intent to AttachmentImporter as soon as the screen is created, and maps the
 * action-bar home item to openHome; any other menu item is reported as unhandled.
 */
package milator.view;

import android.os.Bundle;
import android.view.MenuItem;

public class ImportFromEmailActivity extends ActivityWithBuiltInDialogs {
	
	protected boolean handleHomeUp() {
		return openHome(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AttachmentImporter.handleIncomingIntent(this);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			result = handleHomeUp();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
