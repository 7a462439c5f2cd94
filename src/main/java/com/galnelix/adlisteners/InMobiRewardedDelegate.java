package com.galnelix.adlisteners;

import com.galnelix.adrewarded.RewardedAdValues;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.inmobi.a.b;
import com.inmobi.a.d;

import java.util.Map;

public class InMobiRewardedDelegate implements d.a_2 {

    @Override
    public void onAdInteraction(d interstitial, Map<Object, Object> params) {
        // No callbacks
    }

    @Override
    public void onAdRewardActionCompleted(d interstitial, Map<Object, Object> params) {
        RewardedAdListener.notifyRewardedCompleted("InMobi", RewardedAdValues.name, RewardedAdValues.value);
    }

    @Override
    public void onAdDisplayed(d interstitial) {
        RewardedAdListener.notifyRewardedStarted("InMobi");
    }

    @Override
    public void onAdDismissed(d interstitial) {
        RewardedAdListener.notifyRewardedDismissed("InMobi");
    }

    @Override
    public void onUserLeftApplication(d interstitial) {
        // No callbacks
    }

    @Override
    public void onAdLoadSucceeded(d interstitial) {
        RewardedAdsManager.getInstance().providerLoadedSuccess("InMobi");

        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD AVAILABLE");

        if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
            RewardedAdListener.firstAdLoad = false;
            RewardedAdListener.notifyFirstRewardedLoad("InMobi");
        }
    }

    @Override
    public void onAdLoadFailed(d interstitial, b error) {
        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD UNAVAILABLE.");
    }

}
