/*
 * Sets up a Smaato interstitial on the UI thread from a publisher id and an ad space id, then
 * starts an asynchronous load. Readiness, show, landing-page and close callbacks go to
 * InterstitialListener under the current ad type. A fresh interstitial is built through
 * initializeProviderSDK after every show and on RESUME. The activity is held weakly for the
 * rebuild after a show.
 */
package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;

public final class ProviderSmaato implements InterstitialProvider, InterstitialAdListener {
    private String adSpaceId;
    private String mAdType = "image";
    private Interstitial mInterstitial;
    private String publisherId;
    private WeakReference<Activity> sActivity;

    public void initializeProviderSDK(final Activity activity, String... ids) {
        this.sActivity = new WeakReference<>(activity);
        // Two ids are needed, publisher first and then ad space; with fewer than two, an
        // ArrayIndexOutOfBoundsException is thrown here, outside the try.
        this.publisherId = ids[0];
        this.adSpaceId = ids[1];
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderSmaato.this.mInterstitial = new Interstitial(activity);
                    ProviderSmaato.this.mInterstitial.setInterstitialAdListener(ProviderSmaato.this);
                    // Both ids must parse as int; a bad value throws NumberFormatException, which
                    // is reported as a setup crash.
                    ProviderSmaato.this.mInterstitial.getAdSettings().setPublisherId(Integer.parseInt(ProviderSmaato.this.publisherId));
                    ProviderSmaato.this.mInterstitial.getAdSettings().setAdspaceId(Integer.parseInt(ProviderSmaato.this.adSpaceId));
                    AdsATALog.i("#PROVIDER =SMAATO=(Interstitial) INSTANTIATED");
                    // The listener and settings are set before the load starts, so the callbacks
                    // cover this request.
                    ProviderSmaato.this.mInterstitial.asyncLoadNewBanner();
                } catch (Exception e) {
                    InterstitialAdsManager.getInstance().initializeProviderCrash("Smaato", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isAvailable() {
        if (this.mInterstitial == null || !this.mInterstitial.isInterstitialReady()) {
            return false;
        }
        return true;
    }

    public void showAd() {
        if (this.mInterstitial != null) {
            this.mInterstitial.show();
            // Showing is followed by a full rebuild while the activity is still alive; otherwise
            // the shown interstitial stays in place.
            Activity activity = this.sActivity.get();
            if (activity != null) {
                initializeProviderSDK(activity, this.publisherId, this.adSpaceId);
            }
        }
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Only RESUME is handled, and it rebuilds even if setup never ran. In that case the stored
        // ids are null, so parsing fails inside the try and the failure is reported as a setup
        // crash.
        switch (providerUpdateAction) {
            case RESUME:
                initializeProviderSDK(activity, this.publisherId, this.adSpaceId);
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

    public void onReadyToShow() {
        InterstitialListener.interstitialAdsManager.providerLoadedSuccess("Smaato", this.mAdType);
        AdsATALog.i("#PROVIDER =SMAATO=(ImageInterstitial) AD AVAILABLE");
        if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(this.mAdType)) {
            InterstitialListener.notifyFirstInterstitialLoad(this.mAdType, "Smaato");
        }
    }

    public void onFailedToLoadAd() {
        AdsATALog.i("#PROVIDER =SMAATO=(ImageInterstitial) AD UNAVAILABLE.");
    }

    public void onWillShow() {
        InterstitialListener.notifyInterstitialStarted(this.mAdType, "Smaato");
    }

    /**
     * Opening the landing page is reported as a click.
     */
    public void onWillOpenLandingPage() {
        InterstitialListener.notifyInterstitialClicked(this.mAdType, "Smaato");
    }

    public void onWillClose() {
        InterstitialListener.notifyInterstitialClosed(this.mAdType, "Smaato");
    }
}
