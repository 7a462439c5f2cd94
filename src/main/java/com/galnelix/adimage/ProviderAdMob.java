/*
 * Loads a Google AdMob interstitial on the UI thread and reports load, open, click and close
 * events through the static InterstitialListener hooks, tagged with this provider's ad type. Each
 * initializeProviderSDK call builds a new InterstitialAd and starts a request. showAd and RESUME
 * both call it again, so a fresh ad is requested after every show. The activity is held in a
 * WeakReference, so it can still be collected while this provider waits to reload.
 */
package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public final class ProviderAdMob extends AdListener implements InterstitialProvider {
    private String mAdType = "image";
    private String mAdUnitId;
    private InterstitialAd interstitial;
    private WeakReference<Activity> sActivity;

    public void initializeProviderSDK(final Activity activity, String... ids) {
        this.sActivity = new WeakReference<>(activity);
        // Only the first id is used, as the ad unit id; later ids are ignored.
        this.mAdUnitId = ids[0];
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderAdMob.this.interstitial = new InterstitialAd(activity);
                    ProviderAdMob.this.interstitial.setAdUnitId(ProviderAdMob.this.mAdUnitId);
                    ProviderAdMob.this.interstitial.setAdListener(ProviderAdMob.this);
                    AdRequest request = new AdRequest.Builder().build();
                    ProviderAdMob.this.interstitial.loadAd(request);
                    AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) INSTANTIATED");
                } catch (Exception e) {
                    // A setup exception is reported to the interstitial manager under this
                    // provider's name.
                    InterstitialAdsManager.getInstance().initializeProviderCrash("Google Admob", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isAvailable() {
        // False until setup has run and interstitial.isLoaded() returns true.
        if (this.interstitial == null || !this.interstitial.isLoaded()) {
            return false;
        }
        return true;
    }

    public void showAd() {
        if (this.interstitial != null) {
            this.interstitial.show();
            // If the activity has been garbage-collected, the reload is skipped.
            Activity activity = this.sActivity.get();
            if (activity != null) {
                initializeProviderSDK(activity, this.mAdUnitId);
            }
        }
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // RESUME rebuilds and reloads the interstitial; every other action is ignored.
        switch (providerUpdateAction) {
            case RESUME:
                initializeProviderSDK(activity, this.mAdUnitId);
                return;
            default:
                return;
        }
    }

    public String getAdType() {
        return this.mAdType;
    }

    public void setAdType(String adType) {
        this.mAdType = adType;
    }

    public void onAdLoaded() {
        InterstitialListener.interstitialAdsManager.providerLoadedSuccess("Google Admob", this.mAdType);
        AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) AD AVAILABLE");
        // The first-load notice fires only when listeners are registered and isFirstAdLoad reports
        // the first success for this ad type.
        if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(this.mAdType)) {
            InterstitialListener.notifyFirstInterstitialLoad(this.mAdType, "Google Admob");
        }
    }

    public void onAdFailedToLoad(int errorCode) {
        // A load failure is only logged; no retry or provider switch happens here.
        AdsATALog.i("#PROVIDER =ADMOB=(ImageInterstitial) AD UNAVAILABLE. Error code: " + errorCode);
    }

    public void onAdOpened() {
        InterstitialListener.notifyInterstitialStarted(this.mAdType, "Google Admob");
    }

    public void onAdLeftApplication() {
        // Leaving the app is counted as a click.
        InterstitialListener.notifyInterstitialClicked(this.mAdType, "Google Admob");
    }

    public void onAdClosed() {
        InterstitialListener.notifyInterstitialClosed(this.mAdType, "Google Admob");
    }
}
