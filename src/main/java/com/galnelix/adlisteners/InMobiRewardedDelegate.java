/*
 * Maps InMobi interstitial callbacks for a rewarded placement onto the shared RewardedAdListener
 * notifications under the provider name "InMobi". Display, dismissal and a completed reward action
 * become the started, dismissed and completed events. Interactions and leaving the app are
 * ignored.
 */
package com.galnelix.adlisteners;

import com.galnelix.adrewarded.RewardedAdValues;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiRewardedDelegate implements InMobiInterstitial.InterstitialAdListener {

    @Override
    public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params) {
        // No callbacks
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> params) {
        RewardedAdListener.notifyRewardedCompleted("InMobi", RewardedAdValues.name, RewardedAdValues.value);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial interstitial) {
        RewardedAdListener.notifyRewardedStarted("InMobi");
    }

    @Override
    public void onAdDismissed(InMobiInterstitial interstitial) {
        RewardedAdListener.notifyRewardedDismissed("InMobi");
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial interstitial) {
        // No callbacks
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
        // The load is reported through the RewardedAdsManager singleton before the one-time
        // first-load notice. That notice is sent only while events is set and firstAdLoad is still
        // true, and the flag is cleared first.
        RewardedAdsManager.getInstance().providerLoadedSuccess("InMobi");

        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD AVAILABLE");

        if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
            RewardedAdListener.firstAdLoad = false;
            RewardedAdListener.notifyFirstRewardedLoad("InMobi");
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus error) {
        // A failed load is only logged: the request status is left out and no listener is
        // notified.
        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD UNAVAILABLE.");
    }

}
