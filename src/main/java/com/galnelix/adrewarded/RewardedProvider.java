package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;

/**
 * An ad network that shows rewarded ads.
 */
public interface RewardedProvider {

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
}
