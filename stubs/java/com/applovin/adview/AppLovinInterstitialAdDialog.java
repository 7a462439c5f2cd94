/*
 * Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: ready while the SDK holds a loaded
 * interstitial not shown yet; show() displays it as a plain placeholder and reports
 * display, click and hide to the listeners set.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.AdPlaceholder;

/**
 * Unlike the SDK's dialog, which displays the real ad, show() here takes the service's loaded
 * interstitial and opens a placeholder. With nothing loaded, it returns and tells no listener.
 */
public final class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private final Activity activity;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return sdk.getAdService().getLoadedAd(AppLovinAdSize.INTERSTITIAL) != null;
    }

    public void show() {
        final AppLovinAd ad = sdk.getAdService().takeLoadedAd(AppLovinAdSize.INTERSTITIAL);
        if (ad == null) {
            return;
        }
        AdPlaceholder.show(activity, "AppLovin", 0xFF1565C0, new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
