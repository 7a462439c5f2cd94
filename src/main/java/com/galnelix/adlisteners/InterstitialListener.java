/*
 * Holds static state shared by the interstitial providers and forwards their events to one
 * ATAInterstitialAdListener on the UI thread of the stored activity. First-load tracking is kept
 * separately for the "image" and "video" ad types, so isFirstAdLoad is meant to be checked before
 * notifyFirstInterstitialLoad. A listener call happens only when both events and activity are set.
 */
package com.galnelix.adlisteners;

import android.app.Activity;

import com.galnelix.controllers.InterstitialAdsManager;

public class InterstitialListener {

    public static ATAInterstitialAdListener events;
    public static Activity activity;
    public static InterstitialAdsManager interstitialAdsManager = InterstitialAdsManager.getInstance();
    /**
     * Both flags start true and are only cleared, by notifyFirstInterstitialLoad; nothing in this
     * class sets them back.
     */
    private static boolean firstAdImageLoad = true;
    private static boolean firstAdVideoLoad = true;

    /**
     * Returns true if the ad is the first one we load for the specified adType
     * (always true for an unknown adType)
     */
    public static boolean isFirstAdLoad(final String adType) {
        // adType must be non-null because equals is called on it. Any other value, such as
        // "banner", falls through to true.
        if (adType.equals("image")) {
            return firstAdImageLoad;
        } else if (adType.equals("video")) {
            return firstAdVideoLoad;
        }

        return true;
    }


    public static void  notifyFirstInterstitialLoad(final String adType, final String provider) {
        // The flag is cleared even when no listener or activity is set, so a first-load event that
        // cannot be delivered is not sent again for that type.
        if (adType.equals("image")) {
            firstAdImageLoad = false;
        } else if (adType.equals("video")) {
            firstAdVideoLoad = false;
        }

        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onFirstInterstitialLoad(adType, provider);
                }
            });
        }
    }

    public static void notifyInterstitialStarted(final String adType, final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onInterstitialStarted(adType, provider);
                }
            });
        }
    }


    public static void notifyInterstitialClicked(final String adType, final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onInterstitialClicked(adType, provider);
                }
            });
        }
    }

    public static void notifyInterstitialClosed(final String adType, final String provider) {
        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onInterstitialClosed(adType, provider);
                }
            });
        }
    }

}
