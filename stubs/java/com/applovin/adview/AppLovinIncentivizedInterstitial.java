/*
 * Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (rewarded video): preload answers later
 * on the main looper with an incentivized ad (or a failure when AppLovinSdk.noFillForTest is set); show
 * plays it as a plain placeholder: playback begins when it appears, and when it is dismissed the video
 * counts as fully watched and the reward as verified.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import standin.AdPlaceholder;

public final class AppLovinIncentivizedInterstitial {

    /** The error code of a load that found no ad (HTTP 204, no content). */
    private static final int NO_FILL = 204;

    private AppLovinAd loadedAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (AppLovinSdk.noFillForTest) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    loadedAd = new AppLovinAd(AppLovinAdType.INCENTIVIZED);
                    listener.adReceived(loadedAd);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        AdPlaceholder.show(activity, "AppLovin", 0xFF1565C0, null, new Runnable() {
            @Override
            public void run() {
                playbackListener.videoPlaybackEnded(ad, 100, true);
                rewardListener.userRewardVerified(ad, new HashMap<String, String>());
            }
        });
        playbackListener.videoPlaybackBegan(ad);
    }
}
