/*
 * Stand-in for the banner view of the StartApp SDK (an ad service): a plain view that "loads" a
 * solid purple banner on the main looper and reports to its BannerListener.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;

import standin.StandInBannerView;

public class Banner extends StandInBannerView {

    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity, null, 0xFF6A1B9A);
        this.listener = listener;
    }

    public void loadAd() {
        requestAd();
    }

    @Override
    protected void onAdLoaded() {
        listener.onReceiveAd(this);
    }

    @Override
    protected void onAdFailed() {
        listener.onFailedToReceiveAd(this);
    }

    @Override
    protected void onAdClicked() {
        listener.onClick(this);
    }
}
