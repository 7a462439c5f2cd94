/*
 * Stand-in for the AppLovin SDK's AppLovinInterstitialAd: makes the dialog that shows the SDK's loaded
 * interstitial over an activity.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new AppLovinInterstitialAdDialog(sdk, activity);
    }
}
