/*
 * Serves AdMob banners to one container: the view is built and loaded on the main thread, load
 * callbacks ask the container's manager whether this network may take the slot, and failures pass
 * the slot to the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner provider that is its own ad listener; ids[0] is the ad unit id. The view is only
 * added to the container once a banner arrives.
 */
public final class ProviderAdMob extends AdListener implements BannerProvider {
    private AdView adView;
    private BannerAdContainer mBac;

    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, final String... ids) {
        // Set before the posted work runs, since its catch and every listener callback reach the
        // manager through it.
        this.mBac = bannerAdContainer;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderAdMob.this.adView = new AdView(context);
                    ProviderAdMob.this.adView.setAdUnitId(ids[0]);
                    ProviderAdMob.this.adView.setAdListener(ProviderAdMob.this);
                    ProviderAdMob.this.adView.loadAd(new AdRequest.Builder().build());
                    AdsATALog.i("#PROVIDER =ADMOB=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    // An exception while building the view or requesting a banner counts as this
                    // provider failing, so the manager moves on to the next one.
                    ProviderAdMob.this.mBac.manager.nextProviderToShowAd();
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadNextAd() {
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // The manager passes each lifecycle step to all listed providers, including ones never
        // initialized, whose view is still null.
        if (this.adView == null) {
            return;
        }
        switch (providerUpdateAction) {
            case PAUSE:
                this.adView.pause();
                return;
            case RESUME:
                loadNextAd();
                this.adView.resume();
                return;
            case DESTROY:
                this.adView.destroy();
                return;
            default:
                return;
        }
    }

    public void onAdLoaded() {
        // A banner is taken when this network is active or first by eCPM. Example: with AdMob then
        // InMobi, after AdMob fails InMobi is active at index 1, yet a later AdMob banner passes
        // the second test, resets the index to 0 and replaces InMobi's banner.
        if (this.mBac.manager.isProviderActive("Google Admob") || this.mBac.manager.isProviderHighestECPM("Google Admob")) {
            // Empties the container before addView, which also detaches this view if it already
            // shows; Android rejects adding a view that has a parent.
            this.mBac.manager.providerLoadedSuccess("Google Admob");
            AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD AVAILABLE");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void onAdFailedToLoad(int errorCode) {
        // Failures while not active, as when the top provider reloads in the background, leave the
        // slot alone.
        if (this.mBac.manager.isProviderActive("Google Admob")) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =ADMOB=(Banner) AD UNAVAILABLE. Error code: " + errorCode + ". SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    public void onAdLeftApplication() {
        this.mBac.listener.notifyBannerClicked();
    }
}
