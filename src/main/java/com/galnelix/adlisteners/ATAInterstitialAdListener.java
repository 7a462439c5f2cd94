package com.galnelix.adlisteners;

/**
 * Events of the interstitial ads, on the main thread. adType is "image" or "video", provider the
 * name of the ad network that shows the ad.
 */
public interface ATAInterstitialAdListener {

    /**The first ad of the type is loaded and can be shown.*/
    void onFirstInterstitialLoad(String adType, String provider);

    void onInterstitialStarted(String adType, String provider);

    void onInterstitialClicked(String adType, String provider);

    void onInterstitialClosed(String adType, String provider);
}
