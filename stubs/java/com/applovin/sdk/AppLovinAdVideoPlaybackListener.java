/*
 * Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener: told when a rewarded video starts and
 * ends (how much of it was seen).
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
