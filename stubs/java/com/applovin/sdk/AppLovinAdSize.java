/*
 * Stand-in for the AppLovin SDK's AppLovinAdSize: the sizes the app asks for, banner, leaderboard
 * (tablets) and full-screen interstitial.
 */
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER,
    LEADER,
    INTERSTITIAL
}
