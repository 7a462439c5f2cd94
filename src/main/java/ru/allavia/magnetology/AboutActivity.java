/*
 * Shows the about screen and fills its version line from the about_version format string, using
 * the app's version name from Utils.getVersionName.
 */
package ru.allavia.magnetology;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ru.allavia.magnetology.util.Utils;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionTextView = findViewById(R.id.About_VersionTextView);
        versionTextView.setText(getString(R.string.about_version, Utils.getVersionName(this)));
    }
}
