/*
 * Stand-in for the banner view of Google AdMob (Google Mobile Ads SDK, an ad service): a plain view
 * that "loads" a solid green banner on the main looper and reports to its AdListener. Built from a
 * layout (MainActivity's adMobView) or in code (the SDK's ProviderAdMob).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import standin.StandInBannerView;

public class AdView extends StandInBannerView {

    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFF2E7D32);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        requestAd();
    }

    /** Whether a load is under way; public on the SDK's banner view. */
    @Override
    public boolean isLoading() {
        return super.isLoading();
    }

    @Override
    protected void onAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void onAdFailed() {
        if (adListener != null) {
            // 3 is the SDK's ERROR_CODE_NO_FILL.
            adListener.onAdFailedToLoad(3);
        }
    }

    /** A tap on the banner opens the advertiser's page outside the app. */
    @Override
    protected void onAdClicked() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }
}
