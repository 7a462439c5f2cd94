package com.galnelix.logger;

import android.util.Log;

/**
 * Log of the SDK, written only while AdToApp.setLogging(true) is in force.
 */
public final class AdsATALog {

    private static final String TAG = "AdToApp";

    public static boolean logEnabled = false;

    public static void i(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
