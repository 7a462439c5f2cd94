/*
 * Stand-in for the AppLovin SDK's entry point AppLovinSdk: one instance per process, made by
 * initializeSdk (or the first getInstance), giving the ad service and the settings. A test may set
 * noFillForTest to have every AppLovin load fail.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    public static boolean noFillForTest = false;

    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
    }

    public static AppLovinSdk getInstance(Context context) {
        initializeSdk(context);
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
