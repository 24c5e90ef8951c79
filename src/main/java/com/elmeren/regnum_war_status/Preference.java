/*
 * Settings screen built from the preferences XML resource; PreferenceActivity stores each change
 * in the default shared preferences.
 */
package com.elmeren.regnum_war_status;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the options menu.
 */
public class Preference extends PreferenceActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.preferences);
	}
}
