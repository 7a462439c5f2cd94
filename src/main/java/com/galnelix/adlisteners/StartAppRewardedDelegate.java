/*
 * Forwards StartApp rewarded video events to the shared RewardedAdListener notifications under the
 * provider name "StartApp". Receiving an ad reports success to the RewardedAdsManager and may send
 * the one-time first-load notice. Display and hide become the started and dismissed events, and
 * video completion grants the reward.
 */
package com.galnelix.adlisteners;

import com.galnelix.adrewarded.RewardedAdValues;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.video.VideoListener;

public class StartAppRewardedDelegate implements AdDisplayListener, AdEventListener, VideoListener {

    // *** StartApp Video listener
    @Override
    public void onVideoCompleted() {
        // The reward is tied to the video listener rather than to a display callback, so the name
        // and value are read from RewardedAdValues when the video finishes.
        RewardedAdListener.notifyRewardedCompleted("StartApp", RewardedAdValues.name, RewardedAdValues.value);
    }

    // *** StartApp interface methods
    @Override
    public void adClicked(Ad ad) {
        // no callback
    }

    @Override
    public void adDisplayed(Ad ad) {
        RewardedAdListener.notifyRewardedStarted("StartApp");
    }

    @Override
    public void adHidden(Ad ad) {
        RewardedAdListener.notifyRewardedDismissed("StartApp");
    }

    /**
     * Failures and undisplayed ads are only logged with the SDK's error message or reason; no
     * listener is told.
     */
    @Override
    public void onFailedToReceiveAd(Ad ad) {
        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD UNAVAILABLE. Error message: " + ad.getErrorMessage());
    }

    @Override
    public void onReceiveAd(Ad ad) {
        RewardedAdsManager.getInstance().providerLoadedSuccess("StartApp");

        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD AVAILABLE");

        if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
            RewardedAdListener.firstAdLoad = false;
            RewardedAdListener.notifyFirstRewardedLoad("StartApp");
        }
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        AdsATALog.i("#PROVIDER =STARTAPP=(ImageInterstitial) AD NOT DISPLAYED REASON: " + ad.getNotDisplayedReason());
    }
}
