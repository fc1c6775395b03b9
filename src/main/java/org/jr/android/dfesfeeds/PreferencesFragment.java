package org.jr.android.dfesfeeds;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the preferences
 */
public class PreferencesFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// use a named preferences file so the rest of the app can locate it
		getPreferenceManager().setSharedPreferencesName("dfes_preferences");
		// The name is set before this call so the loaded preferences bind to "dfes_preferences"
		// and not the default file.
		addPreferencesFromResource(R.xml.preferences);
	}
}
