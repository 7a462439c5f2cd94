/*
 * Stand-in for the AppLovin SDK's banner view AppLovinAdView (an ad service): a plain view that
 * "loads" a solid blue banner on the main looper and reports to its load and click listeners.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

import standin.StandInBannerView;

public class AppLovinAdView extends StandInBannerView {

    /** The error code of a load that found no ad (HTTP 204, no content). */
    private static final int NO_FILL = 204;

    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
        super(activity, null, 0xFF1565C0);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        requestAd();
    }

    @Override
    protected void onAdLoaded() {
        ad = new AppLovinAd(AppLovinAdType.REGULAR);
        loadListener.adReceived(ad);
    }

    @Override
    protected void onAdFailed() {
        loadListener.failedToReceiveAd(NO_FILL);
    }

    @Override
    protected void onAdClicked() {
        if (clickListener != null) {
            clickListener.adClicked(ad);
        }
    }
}
