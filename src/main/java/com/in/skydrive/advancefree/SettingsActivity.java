package com.in.skydrive.advancefree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen: the view settings, the PIN, the credits and the third-party notice (R.xml.pref_support). */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_support);
	}
}
