/*
 * Opens a screen whose whole content area is a fresh PreferencesFragment, put in place at each
 * onCreate.
 */
package org.jr.android.dfesfeeds;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows PreferencesFragment.
 */
public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
	}
}
