/*
 * Stand-in for the AppLovin SDK's AppLovinAdClickListener: told when the shown ad is clicked.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
