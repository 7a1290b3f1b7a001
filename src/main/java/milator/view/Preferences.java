/*
 * Shows the preference screen defined by the resource XmlIds.preferences.
 */
package milator.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(XmlIds.preferences);
	}
}
