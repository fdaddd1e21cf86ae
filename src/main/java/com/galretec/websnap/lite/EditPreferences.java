/*
 * Shows the settings screen built from the preferences XML resource, keeping the values in the
 * default shared preferences.
 */
package com.galretec.websnap.lite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class EditPreferences extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
	}
}
