/*
 * Reads and writes the app's settings in the default shared preferences, through one static getter
 * and setter per key. Each getter returns a fixed default when its key is absent. Setters use
 * apply, which writes to disk in the background: the new value can be read at once in the same
 * process, but it can be lost if the process dies before the write finishes.
 */
package ru.allavia.magnetology.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.allavia.magnetology.R;

public class AppPreferences {
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * With readAgain false, the XML defaults are applied only on the first call, so later calls
     * leave values the user has chosen untouched.
     */
    public static void initDefaults(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    public static long getLastUpdateSuccess(Context context) {
        // 0 means no successful update has been recorded yet.
        return getPreferences(context).getLong("last_update_success", 0L);
    }

    public static void setLastUpdateSuccess(Context context, long time) {
        getPreferences(context).edit().putLong("last_update_success", time).apply();
    }

    public static long getLastGetSettingsAd(Context context) {
        return getPreferences(context).getLong("last_get_settings_ad", 0L);
    }

    public static void setLastGetSettingsAd(Context context, long time) {
        getPreferences(context).edit().putLong("last_get_settings_ad", time).apply();
    }

    public static int getNotificationsKp(Context context) {
        // The value is stored as a string and parsed here. The default is "4", which parses to 4;
        // a stored value that is not a number throws NumberFormatException.
        return Integer.parseInt(getPreferences(context).getString("notifications_kp", "4"));
    }

    /**
     * Null when no sound was chosen (the default sound), "" for silent.
     */
    public static String getNotificationSound(Context context) {
        return getPreferences(context).getString("notification_sound", null);
    }

    public static boolean isAdDisabled(Context context) {
        return getPreferences(context).getBoolean("ad_disabled", false);
    }

    public static void setAdDisabled(Context context, boolean disabled) {
        getPreferences(context).edit().putBoolean("ad_disabled", disabled).apply();
    }

    public static int getAdToAppRate(Context context) {
        return getPreferences(context).getInt("ad_adtoapp_rate", 0);
    }

    public static void setAdToAppRate(Context context, int rate) {
        getPreferences(context).edit().putInt("ad_adtoapp_rate", rate).apply();
    }

    public static int getAdToAppSkips(Context context) {
        return getPreferences(context).getInt("ad_adtoapp_skips", 0);
    }

    public static void setAdToAppSkips(Context context, int skips) {
        getPreferences(context).edit().putInt("ad_adtoapp_skips", skips).apply();
    }

    public static String getAdToAppType(Context context) {
        return getPreferences(context).getString("ad_adtoapp_type", "interstitial");
    }

    public static void setAdToAppType(Context context, String type) {
        getPreferences(context).edit().putString("ad_adtoapp_type", type).apply();
    }

    public static int getAdAdmobRate(Context context) {
        return getPreferences(context).getInt("ad_admob_rate", 0);
    }

    public static void setAdAdmobRate(Context context, int rate) {
        getPreferences(context).edit().putInt("ad_admob_rate", rate).apply();
    }

    public static int getAdAdmobSkips(Context context) {
        return getPreferences(context).getInt("ad_admob_skips", 0);
    }

    public static void setAdAdmobSkips(Context context, int skips) {
        getPreferences(context).edit().putInt("ad_admob_skips", skips).apply();
    }
}
