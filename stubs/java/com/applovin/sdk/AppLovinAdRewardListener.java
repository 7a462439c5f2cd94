/*
 * Stand-in for the AppLovin SDK's AppLovinAdRewardListener: the outcomes of a rewarded ad's reward.
 * The stand-in reports userRewardVerified when a rewarded ad has been seen to its end.
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int responseCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
