/*
 * Stand-in for Google Mobile Ads' (AdMob) AdListener: the callbacks through which the AdMob stand-ins
 * report an ad's load, failure, opening, click (leaving the application) and closing. Each does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
