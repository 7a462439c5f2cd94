/*
 * Turns AppLovin load, playback and reward callbacks into the shared RewardedAdListener
 * notifications, each tagged with the provider name "Applovin". A load is reported to the rewarded
 * ads manager before any first-load notice. Playback start becomes the started event, a fully
 * watched video becomes the completed event, and a declined view becomes a dismissal.
 */
package com.galnelix.adlisteners;

import com.galnelix.adrewarded.RewardedAdValues;
import com.galnelix.logger.AdsATALog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Map;

public class AppLovinRewardedDelegate
        implements AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    // *** AppLovin Video delegates
    @Override
    public void adReceived(final AppLovinAd ad) {
        // Yes we got an ad that can be shown
        RewardedAdListener.rewardedAdsManager.providerLoadedSuccess("Applovin");

        AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) AD AVAILABLE");

        // The first-load notice fires once because the flag is cleared before notifying. While no
        // events listener is set, the flag stays true, so a later load can still send it.
        if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
            RewardedAdListener.firstAdLoad = false;
            RewardedAdListener.notifyFirstRewardedLoad("Applovin");
        }
    }

    @Override
    public void failedToReceiveAd(final int errorCode) {
        AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) AD UNAVAILABLE. Error code " + errorCode);
    }

    @Override
    public void videoPlaybackBegan(final AppLovinAd ad) {
        RewardedAdListener.notifyRewardedStarted("Applovin");
    }

    @Override
    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
        // Only a fully watched video grants the reward. A video stopped partway, say percentViewed
        // 60 with fullyWatched false, sends no completion. The reward name and value are read from
        // RewardedAdValues at that moment.
        if (fullyWatched) {
            RewardedAdListener.notifyRewardedCompleted("Applovin", RewardedAdValues.name, RewardedAdValues.value);
        }
    }

    // *** AppLovin Reward delegates
    @Override
    public void userRewardVerified(final AppLovinAd ad, final Map response) {
    }

    @Override
    public void userOverQuota(final AppLovinAd ad, final Map response) {
    }

    @Override
    public void userRewardRejected(final AppLovinAd ad, final Map response) {
    }

    @Override
    public void validationRequestFailed(final AppLovinAd ad, final int responseCode) {
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        RewardedAdListener.notifyRewardedDismissed("Applovin");
    }
}
