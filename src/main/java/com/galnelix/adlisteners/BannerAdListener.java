/*
 * Relays banner ad events from a BannerAdContainer to an ATABannerListener on the UI thread of the
 * activity that hosts the container. Each notify method casts the container's context to Activity,
 * so the container must live in an Activity context. No listener call is made while events is
 * unset.
 */
package com.galnelix.adlisteners;

import android.app.Activity;

import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.common.Utilities;

public class BannerAdListener {

    public boolean firstLoad = false;
    public ATABannerListener events;
    private BannerAdContainer bannerAdContainer;

    public BannerAdListener(BannerAdContainer adContainer) {
        bannerAdContainer = adContainer;
    }

    public void notifyBannerLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = (Activity) bannerAdContainer.getContext();

        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onBannerLoad();
                }
            });
        }
    }

    public void notifyBannerFailedToLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = (Activity) bannerAdContainer.getContext();

        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onBannerFailedToLoad();
                }
            });
        }
    }

    /**
     * Unlike load and failure, a click skips the lifecycle sync check. The container is told to
     * load the next ad even when no listener is set or no activity is found.
     */
    public void notifyBannerClicked() {
        final Activity activity = (Activity) bannerAdContainer.getContext();

        if (events != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    events.onBannerClicked();
                }
            });
        }

        bannerAdContainer.loadNextAd();
    }
}
