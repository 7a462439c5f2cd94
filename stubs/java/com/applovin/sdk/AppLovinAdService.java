/*
 * Stand-in for the AppLovin SDK's AppLovinAdService: loadNextAd answers later on the main looper with a
 * regular ad of the asked size (or a failure when AppLovinSdk.noFillForTest is set), and keeps the last
 * ad loaded for each size until it is shown (getLoadedAd and takeLoadedAd serve the stand-in's
 * AppLovinInterstitialAdDialog).
 */
package com.applovin.sdk;

import java.util.EnumMap;
import java.util.Map;

import standin.AdPlaceholder;

public final class AppLovinAdService {

    /** The error code of a load that found no ad (HTTP 204, no content). */
    private static final int NO_FILL = 204;

    private final Map<AppLovinAdSize, AppLovinAd> loadedAds = new EnumMap<>(AppLovinAdSize.class);

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (AppLovinSdk.noFillForTest) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    AppLovinAd ad = new AppLovinAd(AppLovinAdType.REGULAR);
                    loadedAds.put(size, ad);
                    listener.adReceived(ad);
                }
            }
        });
    }

    /** The last ad loaded for this size and not shown yet, or null. */
    public AppLovinAd getLoadedAd(AppLovinAdSize size) {
        return loadedAds.get(size);
    }

    /** The same, handed over for showing: it is no longer ready afterwards. */
    public AppLovinAd takeLoadedAd(AppLovinAdSize size) {
        return loadedAds.remove(size);
    }
}
