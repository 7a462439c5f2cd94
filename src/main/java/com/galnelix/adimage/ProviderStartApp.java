/*
 * Initializes the StartApp SDK and loads an interstitial on the UI thread, then relays receive,
 * display, click and hide events to InterstitialListener. A StartAppAd is created once per
 * initializeProviderSDK call and then reused. After each show the same object loads the next ad,
 * and pause and resume are passed through to it.
 */
package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public final class ProviderStartApp implements InterstitialProvider, AdDisplayListener, AdEventListener {
    private String mAdType = "image";
    private String mApplicationID;
    private String mDeveloperID;
    private StartAppAd startAppAd;

    public void initializeProviderSDK(final Activity activity, String... ids) {
        // ids[0] is the application id and ids[1] the developer id; both go to StartAppSDK.init in
        // developer, application order.
        this.mDeveloperID = ids[1];
        this.mApplicationID = ids[0];
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderStartApp.this.startAppAd = new StartAppAd(activity);
                    StartAppSDK.init(activity, ProviderStartApp.this.mDeveloperID, ProviderStartApp.this.mApplicationID, false);
                    AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) INSTANTIATED");
                    // This object is the event listener for the load and, in showAd, also the
                    // display listener.
                    ProviderStartApp.this.startAppAd.loadAd(ProviderStartApp.this);
                } catch (Exception e) {
                    InterstitialAdsManager.getInstance().initializeProviderCrash("StartApp", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isAvailable() {
        if (this.startAppAd == null || !this.startAppAd.isReady()) {
            return false;
        }
        return true;
    }

    public void showAd() {
        if (this.startAppAd != null) {
            this.startAppAd.showAd(this);
            // Loading straight after showAd requests the next interstitial on the same object.
            this.startAppAd.loadAd(this);
        }
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Lifecycle actions are ignored until the StartAppAd exists.
        if (this.startAppAd != null) {
            switch (providerUpdateAction) {
                case PAUSE:
                    this.startAppAd.onPause();
                    return;
                case RESUME:
                    this.startAppAd.onResume();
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

    public void onReceiveAd(Ad ad) {
        // Success is reported through InterstitialAdsManager.getInstance() rather than the
        // listener's interstitialAdsManager field.
        InterstitialAdsManager.getInstance().providerLoadedSuccess("StartApp", this.mAdType);
        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD AVAILABLE");
        if (InterstitialListener.events != null && InterstitialListener.isFirstAdLoad(this.mAdType)) {
            InterstitialListener.notifyFirstInterstitialLoad(this.mAdType, "StartApp");
        }
    }

    public void onFailedToReceiveAd(Ad ad) {
        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD UNAVAILABLE.");
    }

    public void adDisplayed(Ad ad) {
        InterstitialListener.notifyInterstitialStarted(this.mAdType, "StartApp");
    }

    public void adClicked(Ad ad) {
        InterstitialListener.notifyInterstitialClicked(this.mAdType, "StartApp");
    }

    public void adHidden(Ad ad) {
        // The close notice uses the fixed type image.
        InterstitialListener.notifyInterstitialClosed("image", "StartApp");
    }

    public void adNotDisplayed(Ad ad) {
        // Logs the SDK's reason for a failed display; no retry is made.
        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD NOT DISPLAYED REASON: " + ad.getNotDisplayedReason());
    }
}
