/*
 * Wraps a MoPub interstitial that is created and loaded on the UI thread, and relays its callbacks
 * to InterstitialListener under the current ad type. After each show the same object is told to
 * load again, so isAvailable turns true again once the SDK reports it ready. updateProviderSDK
 * acts only after initialization has created the interstitial.
 */
package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class ProviderMoPub implements InterstitialProvider, MoPubInterstitial.InterstitialAdListener {
    private String mAdType = "image";
    private String mAdUnitId;
    private MoPubInterstitial mInterstitial;

    public void initializeProviderSDK(final Activity activity, String... ids) {
        // The first id is the ad unit id; it is kept so that RESUME can rebuild the interstitial.
        this.mAdUnitId = ids[0];
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderMoPub.this.mInterstitial = new MoPubInterstitial(activity, ProviderMoPub.this.mAdUnitId);
                    ProviderMoPub.this.mInterstitial.setInterstitialAdListener(ProviderMoPub.this);
                    ProviderMoPub.this.mInterstitial.load();
                } catch (Exception e) {
                    InterstitialAdsManager.getInstance().initializeProviderCrash("MoPub", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isAvailable() {
        if (this.mInterstitial == null || !this.mInterstitial.isReady()) {
            return false;
        }
        return true;
    }

    public void showAd() {
        if (this.mInterstitial != null) {
            // Loading right after show queues the next ad on the same instance instead of building
            // a new one.
            this.mInterstitial.show();
            this.mInterstitial.load();
        }
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Before the first initialization nothing happens, even for RESUME.
        if (this.mInterstitial != null) {
            switch (providerUpdateAction) {
                case RESUME:
                    // RESUME swaps in a newly built and loaded interstitial.
                    initializeProviderSDK(activity, this.mAdUnitId);
                    return;
                case DESTROY:
                    this.mInterstitial.destroy();
                    return;
                default:
                    return;
            }
        }
    }

    public String getAdType() {
        return this.mAdType;
    }

    public void setAdType(String adType) {
        this.mAdType = adType;
    }

    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        // Success is reported to the manager before the optional first-load notice.
        InterstitialListener.interstitialAdsManager.providerLoadedSuccess("MoPub", this.mAdType);
        AdsATALog.i("#PROVIDER =MOPUB=(ImageInterstitial) AD AVAILABLE");
        if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(this.mAdType)) {
            InterstitialListener.notifyFirstInterstitialLoad(this.mAdType, "MoPub");
        }
    }

    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        // Failures are only logged, and availability then depends on isReady.
        AdsATALog.i("#PROVIDER =MOPUB=(ImageInterstitial) AD UNAVAILABLE.");
    }

    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
    }

    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        InterstitialListener.notifyInterstitialClicked(this.mAdType, "MoPub");
    }

    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        // A dismissal is reported as a close under the current ad type.
        InterstitialListener.notifyInterstitialClosed(this.mAdType, "MoPub");
    }
}
