package au.com.norbeza.android.intellipilot.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import au.com.norbeza.android.intellipilot.R;

/**
 * Edits the default SharedPreferences (the file BackupActivity backs up) with the settings the
 * rest of the app reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
