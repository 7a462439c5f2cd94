/*
 * Stand-in for the AppLovin SDK's AppLovinAdType: a loaded ad is a regular one or an incentivized
 * (rewarded) one.
 */
package com.applovin.sdk;

public enum AppLovinAdType {
    REGULAR,
    INCENTIVIZED
}
