package ru.allavia.magnetology.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmRegistrar {
    /**
     * Registers with the push service and keeps the token it gives.
     */
    public static String register(Context context) throws IOException {
        String token = GoogleCloudMessaging.getInstance(context).register(Config.senderId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcm_registration_id", token).apply();
        return token;
    }

    /**
     * The kept token, "" before the first registration.
     */
    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_registration_id", "");
    }
}
