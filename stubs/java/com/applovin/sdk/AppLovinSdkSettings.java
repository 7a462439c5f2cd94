/*
 * Stand-in for the AppLovin SDK's settings object (AppLovinSdk.getSettings()): holds the banner refresh
 * interval that the app sets.
 */
package com.applovin.sdk;

public final class AppLovinSdkSettings {

    long bannerAdRefreshSeconds;

    AppLovinSdkSettings() {
    }

    public void setBannerAdRefreshSeconds(long seconds) {
        bannerAdRefreshSeconds = seconds;
    }
}
