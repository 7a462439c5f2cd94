/*
 * Stand-in for Google Mobile Ads' (AdMob) InterstitialAd: loadAd's answer comes later on the main
 * looper, and show() shows the ad as a plain placeholder. A test may set noFillForTest to have loads
 * fail.
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdPlaceholder;

public final class InterstitialAd {

    /** The error code of a load that found no ad. */
    private static final int NO_FILL = 1;

    public static boolean noFillForTest = false;

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (noFillForTest) {
                    listener.onAdFailedToLoad(NO_FILL);
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdPlaceholder.show(context, "AdMob " + adUnitId, 0xFF2E7D32, new Runnable() {
            @Override
            public void run() {
                listener.onAdLeftApplication();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
        listener.onAdOpened();
    }
}
