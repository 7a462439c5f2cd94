/*
 * Stand-in for the InMobi SDK's InMobiInterstitial (interstitial or rewarded placement) and its
 * InterstitialAdListener: load answers later on the main looper (a failure when a test has set
 * noFillForTest); show displays the loaded ad as a plain placeholder: displayed when it appears, a tap is
 * an interaction, and when it is dismissed the reward action is completed and the ad dismissed.
 */
package com.inmobi.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.AdPlaceholder;

public final class InMobiInterstitial {

    public static boolean noFillForTest = false;

    private final Context context;
    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (noFillForTest) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus());
                } else {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.show(context, "InMobi " + placementId, 0xFF6A1B9A, new Runnable() {
            @Override
            public void run() {
                listener.onAdInteraction(InMobiInterstitial.this, new HashMap<Object, Object>());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdRewardActionCompleted(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        listener.onAdDisplayed(InMobiInterstitial.this);
    }
}
