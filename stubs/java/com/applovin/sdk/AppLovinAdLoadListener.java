/*
 * Stand-in for the AppLovin SDK's AppLovinAdLoadListener: told when a load brings an ad or fails.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
