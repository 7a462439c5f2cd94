/*
 * Loads an interstitial through the imported InterstitialAd SDK on the UI thread, using the first
 * id as a numeric slot. Readiness is tracked with its own flag, which the load callbacks set and
 * clear. Clicks and dismissals both start a new load, so a fresh ad is requested after each use.
 * Results go to InterstitialListener and the interstitial manager.
 */
package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;

import ru.pelraro.android.mytarget.ads.InterstitialAd;

public final class ProviderMyTarget implements InterstitialProvider, InterstitialAd.InterstitialAdListener {
    private String mAdType = "image";
    /**
     * Set by onLoad and cleared by onNoAd and showAd; isAvailable reads this flag rather than asking
     * mTarget.
     */
    private boolean mAvailable = false;
    private String mSlotId;
    private InterstitialAd mTarget;

    public void initializeProviderSDK(final Activity activity, String... ids) {
        this.mSlotId = ids[0];
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The slot id must parse as an int; otherwise a NumberFormatException lands in
                    // the catch below and is reported as a setup crash.
                    ProviderMyTarget.this.mTarget = new InterstitialAd(Integer.parseInt(ProviderMyTarget.this.mSlotId), activity);
                    ProviderMyTarget.this.mTarget.setListener(ProviderMyTarget.this);
                    ProviderMyTarget.this.mTarget.load();
                    AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) INSTANTIATED");
                } catch (Exception e) {
                    InterstitialAdsManager.getInstance().initializeProviderCrash("MyTarget", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isAvailable() {
        if (!this.mAvailable || this.mTarget == null) {
            return false;
        }
        return true;
    }

    public void showAd() {
        if (this.mTarget != null) {
            // Availability is cleared before showing, so the same ad is not reported ready twice;
            // onLoad sets it again after the next load.
            this.mAvailable = false;
            this.mTarget.show();
        }
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        if (this.mTarget != null) {
            switch (providerUpdateAction) {
                case RESUME:
                    // RESUME creates a new InterstitialAd in place of the current one.
                    initializeProviderSDK(activity, this.mSlotId);
                    return;
                case DESTROY:
                    this.mTarget.destroy();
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

    /**
     * The flag is set first, so isAvailable already returns true when the manager and listeners
     * are notified.
     */
    public void onLoad(InterstitialAd interstitialAd) {
        this.mAvailable = true;
        InterstitialListener.interstitialAdsManager.providerLoadedSuccess("MyTarget", this.mAdType);
        AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) AD AVAILABLE");
        if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(this.mAdType)) {
            InterstitialListener.notifyFirstInterstitialLoad(this.mAdType, "MyTarget");
        }
    }

    public void onNoAd(String reason, InterstitialAd interstitialAd) {
        this.mAvailable = false;
        AdsATALog.i("#PROVIDER =MYTARGET=(ImageInterstitial) AD UNAVAILABLE.");
    }

    public void onVideoCompleted(InterstitialAd interstitialAd) {
    }

    public void onClick(InterstitialAd interstitialAd) {
        // A click reports the fixed type image, then starts a new load on the current
        // interstitial.
        InterstitialListener.notifyInterstitialClicked("image", "MyTarget");
        this.mTarget.load();
    }

    public void onDismiss(InterstitialAd interstitialAd) {
        InterstitialListener.notifyInterstitialClosed("image", "MyTarget");
        // After the close is reported, the callback's own instance is reloaded.
        interstitialAd.load();
    }
}
