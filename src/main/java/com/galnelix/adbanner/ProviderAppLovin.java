/*
 * Builds an AppLovin banner view on the UI thread and adds it to the shared banner container when
 * an ad arrives. When a load fails or setup throws, it asks the container's manager for the next
 * provider. initializeProviderSDK must run first, because it stores the container and creates the
 * view that loadNextAd and the callbacks use.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public final class ProviderAppLovin implements BannerProvider, AppLovinAdClickListener, AppLovinAdLoadListener {
    private AppLovinAdView adView;
    private BannerAdContainer mBac;

    /**
     * The ids are not read, and the context is cast to Activity, so it must be one.
     */
    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, String... ids) {
        this.mBac = bannerAdContainer;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AppLovinSdk.initializeSdk(context);
                    AppLovinSdk instance = AppLovinSdk.getInstance(context);
                    instance.getSettings().setBannerAdRefreshSeconds(30);
                    // Tablets get the LEADER size and other devices the standard BANNER size.
                    AppLovinAdSize size = Utilities.isTablet(context) ? AppLovinAdSize.LEADER : AppLovinAdSize.BANNER;
                    ProviderAppLovin.this.adView = new AppLovinAdView(instance, size, (Activity) context);
                    ProviderAppLovin.this.adView.setBackgroundColor(Color.WHITE);
                    ProviderAppLovin.this.adView.setAdLoadListener(ProviderAppLovin.this);
                    ProviderAppLovin.this.adView.setAdClickListener(ProviderAppLovin.this);
                    // Listeners are attached before the first load so that this request reaches
                    // adReceived or failedToReceiveAd.
                    ProviderAppLovin.this.adView.loadNextAd();
                } catch (Exception e) {
                    // Any setup exception skips this provider by moving the manager on to the next
                    // one.
                    ProviderAppLovin.this.mBac.manager.nextProviderToShowAd();
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNextAd() {
        this.adView.loadNextAd();
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        if (this.adView == null) {
            return;
        }
        // PAUSE and DESTROY go straight to the view, RESUME requests a new ad before resuming, and
        // any other action is ignored.
        switch (providerUpdateAction) {
            case PAUSE:
                this.adView.pause();
                return;
            case RESUME:
                this.adView.loadNextAd();
                this.adView.resume();
                return;
            case DESTROY:
                this.adView.destroy();
                return;
            default:
                return;
        }
    }

    /**
     * Refresh is fixed at 30 seconds in initializeProviderSDK, so this flag is not applied.
     */
    public void setAutoRefresh(boolean enabled) {
    }

    public void failedToReceiveAd(int errorCode) {
        // Only the active provider reacts: it clears the banner flag and the container before the
        // manager moves on.
        if (this.mBac.manager.isProviderActive("Applovin")) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =APPLOVIN=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    public void adReceived(AppLovinAd appLovinAd) {
        // A loaded ad is accepted when this provider is active or when the manager's
        // isProviderHighestECPM check names it, even if another provider is active.
        if (this.mBac.manager.isProviderActive("Applovin") || this.mBac.manager.isProviderHighestECPM("Applovin")) {
            this.mBac.manager.providerLoadedSuccess("Applovin");
            AdsATALog.i("#PROVIDER =APPLOVIN=(Banner) AD AVAILABLE");
            // Full width, banner height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void adClicked(AppLovinAd appLovinAd) {
        this.mBac.listener.notifyBannerClicked();
    }
}
