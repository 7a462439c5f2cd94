/*
 * Serves StartApp banners to one container: the SDK is started and a banner is built and loaded on
 * the main thread, receive callbacks ask the container's manager whether this network may take the
 * slot, and failures pass it to the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

/**
 * StartApp banner provider that is its own banner listener; ids[0] is the application id and
 * ids[1] the developer id. The view is only added to the container once a banner arrives.
 */
public final class ProviderStartApp implements BannerProvider, BannerListener {
    private Banner adView;
    private BannerAdContainer mBac;

    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, final String... ids) {
        // Stored before the posted work so the catch and callbacks can reach the manager.
        this.mBac = bannerAdContainer;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // init takes the developer id first, then the application id.
                    StartAppSDK.init(context, ids[1], ids[0], false);
                    // Passing this as listener routes the banner's receive, failure and click
                    // events to the methods below.
                    ProviderStartApp.this.adView = new Banner((Activity) context, ProviderStartApp.this);
                    ProviderStartApp.this.adView.loadAd();
                    AdsATALog.i("#PROVIDER =STARTAPP=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    // Missing ids, where ids[1] or ids[0] throw ArrayIndexOutOfBoundsException,
                    // also end here and switch providers.
                    ProviderStartApp.this.mBac.manager.nextProviderToShowAd();
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNextAd() {
        this.adView.loadAd();
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // The manager sends each lifecycle step to all listed providers; one never initialized has
        // no banner yet.
        if (this.adView == null) {
            return;
        }
        switch (providerUpdateAction) {
            case PAUSE:
                this.adView.pause();
                return;
            case RESUME:
                // A fresh banner is requested on resume, and its onReceiveAd decides again who
                // holds the slot.
                this.adView.loadAd();
                this.adView.resume();
                return;
            case DESTROY:
                this.adView.destroy();
                return;
            default:
                return;
        }
    }

    public void onReceiveAd(View banner) {
        // Accepted when active or first by eCPM: with StartApp first and another network active
        // after StartApp failed, a later StartApp banner makes it active again at index 0.
        if (this.mBac.manager.isProviderActive("StartApp") || this.mBac.manager.isProviderHighestECPM("StartApp")) {
            this.mBac.manager.providerLoadedSuccess("StartApp");
            AdsATALog.i("#PROVIDER =STARTAPP=(Banner) AD AVAILABLE");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Added after providerLoadedSuccess emptied the container, so the view has no parent
            // even if it was shown before.
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void onFailedToReceiveAd(View banner) {
        // A failure while another provider holds the slot changes nothing.
        if (this.mBac.manager.isProviderActive("StartApp")) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =STARTAPP=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    public void onClick(View banner) {
        this.mBac.listener.notifyBannerClicked();
    }
}
