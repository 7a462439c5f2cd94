package com.galnelix.adimage;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;

/**
 * An ad network that shows interstitials, image or video.
 */
public interface InterstitialProvider {

    /**
     * Starts the network with the credentials from the server and loads an ad.
     */
    void initializeProviderSDK(Activity activity, String... ids);

    /**
     * True when an ad is loaded and can be shown.
     */
    boolean isAvailable();

    void showAd();

    void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    String getAdType();

    void setAdType(String adType);
}
