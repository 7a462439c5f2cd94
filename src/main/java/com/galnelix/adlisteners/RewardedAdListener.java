/*
 * Forwards the rewarded providers' events to the app's ATARewardedAdListener through static fields
 * shared by the whole process. Each notify method checks that both the listener and the activity
 * are set, then posts the callback with Activity.runOnUiThread. An event that arrives while either
 * is null is dropped, not queued, so the app must set both before the first load.
 */
package com.galnelix.adlisteners;

import android.app.Activity;

import com.galnelix.controllers.RewardedAdsManager;

/**
 * Passes the rewarded providers' events to the app's listener on the UI thread of the activity.
 */
public class RewardedAdListener {

    public static ATARewardedAdListener events;
    public static Activity activity;
    /**
     * Fetched once, when the class is first loaded.
     */
    public static RewardedAdsManager rewardedAdsManager = RewardedAdsManager.getInstance();
    /**True until the providers report the first load; they clear it.*/
    public static boolean firstAdLoad = true;

    public static void notifyFirstRewardedLoad(final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                // The Runnable reads provider later on the UI thread, which is why the parameter
                // is final.
                @Override
                public void run() {
                    events.onFirstRewardedLoad(provider);
                }
            });
        }
    }

    public static void notifyRewardedStarted(final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onRewardedStarted(provider);
                }
            });
        }
    }

    /**
     * The reward name and value reach the listener in the order they are passed here.
     */
    public static void notifyRewardedCompleted(final String provider, final String currencyName, final String currencyValue) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onRewardedCompleted(provider, currencyName, currencyValue);
                }
            });
        }
    }

    public static void notifyRewardedDismissed(final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onRewardedDismissed(provider);
                }
            });
        }
    }
}
