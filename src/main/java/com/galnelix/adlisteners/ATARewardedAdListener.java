package com.galnelix.adlisteners;

/**
 * Events of the rewarded ads, on the main thread. provider is the name of the ad network that
 * shows the ad.
 */
public interface ATARewardedAdListener {

    /**The first rewarded ad is loaded and can be shown.*/
    void onFirstRewardedLoad(String provider);

    void onRewardedStarted(String provider);

    /**The user watched the ad and earns the reward of currencyName worth currencyValue.*/
    void onRewardedCompleted(String provider, String currencyName, String currencyValue);

    void onRewardedDismissed(String provider);
}
