/*
 * Checks that starting MainActivity writes the notification defaults ("4" for notifications_kp,
 * true for notifications_enabled) into the default SharedPreferences. It then opens
 * PreferencesActivity from the settings menu and checks that it shows those keys. Values changed
 * through the screen's preferences must be what AppPreferences and Utils read back.
 */
package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.allavia.magnetology.util.AppPreferences;
import ru.allavia.magnetology.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsMenuOpensPreferencesWithDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The key is absent before the activity runs, so the "4" read below must come from
        // activity setup.
        assertFalse(prefs.contains("notifications_kp"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("4", prefs.getString("notifications_kp", null));
        assertTrue(prefs.getBoolean("notifications_enabled", false));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        CheckBoxPreference enabled = (CheckBoxPreference) screen.findPreference("notifications_enabled");
        ListPreference kp = (ListPreference) screen.findPreference("notifications_kp");
        // The sound setting must be a ringtone picker.
        assertTrue(screen.findPreference("notification_sound") instanceof RingtonePreference);
        assertEquals("4", kp.getValue());

        // what the screen sets is what the app reads
        kp.setValue("6");
        // Unchecking the box must make Utils.areNotificationsEnabled false.
        enabled.setChecked(false);
        assertEquals(6, AppPreferences.getNotificationsKp(app));
        assertFalse(Utils.areNotificationsEnabled(app));
    }
}
