/*
 * Shows the settings screen built from the preferences XML resource. PreferenceActivity keeps the
 * chosen values in the default shared preferences.
 */
package ru.allavia.magnetology;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }
}
