package com.galnelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnelix.logger.AdsATALog;

/**
 * Helpers of the SDK. All of them but isTablet work on the context kept by AdToAppContext.
 */
public final class Utilities {

    private static final String PREFERENCES_NAME = "com.galnelix.AdToApp";

    /**Set once AdToApp.onResume(activity) has been called.*/
    private static boolean isOnResumeCalled = false;

    /**
     * False while the SDK has no context yet.
     */
    public static boolean isNetworkConnected() {
        Context context = AdToAppContext.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Marks that the app passes its Activity.onResume to the SDK.
     */
    public static void onResume() {
        isOnResumeCalled = true;
    }

    /**
     * Warns when the app shows ads without passing its activity lifecycle to the SDK, so the
     * providers are never resumed.
     */
    public static void checkActivityLifeCycleSync() {
        if (!isOnResumeCalled) {
            AdsATALog.i("WARNING: AdToApp.onResume(activity) has not been called. Please call AdToApp.onResume, onPause and onDestroy from the same methods of your Activity.");
        }
    }

    public static void saveStringLocalData(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns an empty string for a key never saved.
     */
    public static String readStringLocalData(String key) {
        return getPreferences().getString(key, "");
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static SharedPreferences getPreferences() {
        return AdToAppContext.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
