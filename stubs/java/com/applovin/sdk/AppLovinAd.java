/*
 * Stand-in for the AppLovin SDK's AppLovinAd: one loaded ad, regular or incentivized. The stand-in's
 * loaders make them.
 */
package com.applovin.sdk;

public final class AppLovinAd {

    private final AppLovinAdType type;

    public AppLovinAd(AppLovinAdType type) {
        this.type = type;
    }

    public AppLovinAdType getType() {
        return type;
    }
}
