/*
 * Serves InMobi banners to one container: the SDK is started with the account id and a banner view
 * is built and loaded on the main thread, load callbacks ask the container's manager whether this
 * network may take the slot, and failures pass it to the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * InMobi banner provider that is its own banner listener; ids[0] is the account id and ids[1] the
 * placement id. The view is only added to the container once a banner arrives.
 */
public final class ProviderInMobi implements BannerProvider, InMobiBanner.BannerAdListener {
    private InMobiBanner adView;
    private BannerAdContainer mBac;

    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, final String... ids) {
        this.mBac = bannerAdContainer;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A missing account or placement id throws ArrayIndexOutOfBoundsException here
                    // or below, which the catch turns into a switch to the next provider.
                    InMobiSdk.init(context, ids[0]);
                    // The placement id must parse as a long; otherwise the slot goes to the next
                    // provider.
                    ProviderInMobi.this.adView = new InMobiBanner((Activity) context, Long.parseLong(ids[1]));
                    ProviderInMobi.this.adView.setListener(ProviderInMobi.this);
                    ProviderInMobi.this.adView.load();
                    AdsATALog.i("#PROVIDER =INMOBI=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    // If this was the last provider in the list, the manager tells the app's
                    // listener that the banner failed to load.
                    ProviderInMobi.this.mBac.manager.nextProviderToShowAd();
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNextAd() {
        this.adView.load();
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Providers the manager never initialized still get every lifecycle step; their view is
        // null.
        if (this.adView == null) {
            return;
        }
        switch (providerUpdateAction) {
            case PAUSE:
                this.adView.pause();
                return;
            case RESUME:
                // Resume requests a new banner before resuming, so its callback may again take or
                // keep the slot.
                this.adView.load();
                this.adView.resume();
                return;
            case DESTROY:
                this.adView.destroy();
                return;
            default:
                return;
        }
    }

    public void onAdLoadSucceeded(InMobiBanner banner) {
        // Also accepted from the top-eCPM provider while another is active, so InMobi first in the
        // list takes the slot back from a lower one as soon as it loads.
        if (this.mBac.manager.isProviderActive("InMobi") || this.mBac.manager.isProviderHighestECPM("InMobi")) {
            // Sets the index and empties the container first; adding the view while it still has a
            // parent would throw.
            this.mBac.manager.providerLoadedSuccess("InMobi");
            AdsATALog.i("#PROVIDER =INMOBI=(Banner) AD AVAILABLE");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
        // Ignored unless active, so a background failure of the top provider does not move the
        // index.
        if (this.mBac.manager.isProviderActive("InMobi")) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =INMOBI=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    /**
     * An interaction with the banner is its click.
     */
    public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
        this.mBac.listener.notifyBannerClicked();
    }
}
