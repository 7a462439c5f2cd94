/*
 * Wraps a MoPub banner view that is built on the UI thread and added to the shared banner
 * container when a banner loads. On the first failure while active, the view is removed in favour
 * of the next provider. initializeProviderSDK stores the container and unit id and must run before
 * loadNextAd. The autoRefresh flag is kept so that a value set before the view exists is applied
 * when the view is built.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public final class ProviderMoPub implements BannerProvider, MoPubView.BannerAdListener {
    private String AdUnitId;
    private MoPubView adView;
    private boolean autoRefresh = true;
    private BannerAdContainer mBac;

    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, String... ids) {
        this.mBac = bannerAdContainer;
        // The first id is the ad unit; an empty ids array throws here, before any view is built.
        this.AdUnitId = ids[0];
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderMoPub.this.adView = new MoPubView(context);
                    ProviderMoPub.this.adView.setAdUnitId(ProviderMoPub.this.AdUnitId);
                    ProviderMoPub.this.adView.setBannerAdListener(ProviderMoPub.this);
                    ProviderMoPub.this.adView.setAutorefreshEnabled(ProviderMoPub.this.autoRefresh);
                    ProviderMoPub.this.adView.loadAd();
                    AdsATALog.i("#PROVIDER =ADMOB=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    // A setup exception is only printed here, and the manager is not asked to move
                    // on.
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNextAd() {
        this.adView.loadAd();
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        if (this.adView == null) {
            return;
        }
        // Only DESTROY is forwarded, and every other action is ignored.
        switch (providerUpdateAction) {
            case DESTROY:
                this.adView.destroy();
                return;
            default:
                return;
        }
    }

    /**
     * The value is stored as well as applied, so initializeProviderSDK uses the latest value if
     * the view is not built yet.
     */
    public void setAutoRefresh(boolean enabled) {
        this.autoRefresh = enabled;
        if (this.adView != null) {
            this.adView.setAutorefreshEnabled(enabled);
        }
    }

    public void onBannerLoaded(MoPubView moPubView) {
        if (this.mBac.manager.isProviderActive("MoPub") || this.mBac.manager.isProviderHighestECPM("MoPub")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Existing views are cleared first, so a reload or auto-refresh does not stack a
            // second banner in the container.
            this.mBac.removeAllViews();
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.manager.providerLoadedSuccess("MoPub");
            AdsATALog.i("#PROVIDER =MOPUB=(Banner) AD AVAILABLE");
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        // firstLoad acts as a one-time guard: only the first failure while active switches
        // providers. It is set before switching, so later failures are ignored.
        if (this.mBac.manager.isProviderActive("MoPub") && !this.mBac.listener.firstLoad) {
            this.mBac.listener.firstLoad = true;
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =MOPUB=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    public void onBannerClicked(MoPubView moPubView) {
        this.mBac.listener.notifyBannerClicked();
    }

    public void onBannerExpanded(MoPubView moPubView) {
    }

    public void onBannerCollapsed(MoPubView moPubView) {
    }
}
