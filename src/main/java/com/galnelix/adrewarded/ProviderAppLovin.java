/*
 * Wraps the AppLovin incentivized interstitial as a rewarded provider. Initialization runs on the
 * UI thread: it starts the SDK, creates the interstitial and preloads it with a fresh
 * AppLovinRewardedDelegate. showAd passes a new delegate for both display and playback callbacks,
 * and it needs the activity kept at initialization to still exist.
 */
package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.AppLovinRewardedDelegate;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public final class ProviderAppLovin implements RewardedProvider {

    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * Held weakly so the provider does not keep the activity alive; once the activity has been
     * collected, showAd does nothing.
     */
    private WeakReference<Activity> sActivity;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        sActivity = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLovinSdk.initializeSdk(activity);
                    incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
                    incentivizedInterstitial.preload(new AppLovinRewardedDelegate());
                    AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) INSTANTIATED");
                } catch (Exception e) {
                    RewardedAdsManager.getInstance().initializeProviderCrash("Applovin", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Returns false until the UI-thread setup has created the interstitial, even if
        // initializeProviderSDK has already been called.
        return (incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay());
    }


    @Override
    public void showAd() {
        if (incentivizedInterstitial != null) {
            AppLovinRewardedDelegate delegate = new AppLovinRewardedDelegate();
            Activity activity = sActivity.get();
            if (activity != null) {
                incentivizedInterstitial.show(activity, delegate, delegate);
            }
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case RESUME:
                // Resuming reruns the full setup without ids, which this provider does not read.
                // This replaces both the interstitial and the stored activity.
                initializeProviderSDK(activity);
                break;
        }
    }

}
