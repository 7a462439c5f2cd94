package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;

import com.galnelix.common.ProviderUpdateAction;

/**
 * A banner ad network. It shows its banner in the container it was initialized with, and reports
 * loads, failures and clicks to the container's manager and listener.
 */
public interface BannerProvider {

    /**
     * Builds the network's banner view and loads the first banner; ids are the banner app id and
     * key from the server settings.
     */
    void initializeProviderSDK(Context context, BannerAdContainer bannerAdContainer, String... ids);

    void loadNextAd();

    void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity);
}
