/*
 * Serves myTarget banners to one container: the view is built, given its slot and loaded on the
 * main thread, load callbacks ask the container's manager whether this network may take the slot,
 * and onNoAd passes it to the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;

import ru.pelraro.android.mytarget.ads.MyTargetView;

/**
 * myTarget banner provider that is its own view listener; ids[0] is the slot id. The view is only
 * added to the container once a banner arrives.
 */
public final class ProviderMyTarget implements BannerProvider, MyTargetView.MyTargetViewListener {
    private MyTargetView adView;
    private BannerAdContainer mBac;

    public void initializeProviderSDK(final Context context, BannerAdContainer bannerAdContainer, final String... ids) {
        // Set first so the catch and the callbacks can reach the manager.
        this.mBac = bannerAdContainer;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ProviderMyTarget.this.adView = new MyTargetView(context);
                    // The slot id must parse as an int; otherwise the slot goes to the next provider.
                    ProviderMyTarget.this.adView.init(Integer.parseInt(ids[0]));
                    ProviderMyTarget.this.adView.setListener(ProviderMyTarget.this);
                    ProviderMyTarget.this.adView.load();
                    AdsATALog.i("#PROVIDER =MYTARGET=(Banner) INSTANTIATED");
                } catch (Exception e) {
                    // Also covers a missing slot id, where ids[0] throws
                    // ArrayIndexOutOfBoundsException.
                    ProviderMyTarget.this.mBac.manager.nextProviderToShowAd();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Precondition: initializeProviderSDK has built the view.
     */
    public void loadNextAd() {
        this.adView.load();
    }

    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Every lifecycle step reaches all listed providers, so one never initialized returns
        // here.
        if (this.adView == null) {
            return;
        }
        switch (providerUpdateAction) {
            case PAUSE:
                this.adView.pause();
                return;
            case RESUME:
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

    public void onLoad(MyTargetView myTargetView) {
        // A banner counts when this network is active or first in the priority list; the second
        // case lets the top-eCPM network retake the slot after it had failed.
        if (this.mBac.manager.isProviderActive("MyTarget") || this.mBac.manager.isProviderHighestECPM("MyTarget")) {
            // Makes this network active and empties the container before the view is added, since
            // a view with a parent cannot be added again.
            this.mBac.manager.providerLoadedSuccess("MyTarget");
            AdsATALog.i("#PROVIDER =MYTARGET=(Banner) AD AVAILABLE");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.mBac.addView(this.adView, layoutParams);
            this.mBac.listener.notifyBannerLoad();
        }
    }

    public void onNoAd(String reason, MyTargetView myTargetView) {
        // Only the active provider's failure moves the slot on; otherwise a banner shown from
        // another network stays.
        if (this.mBac.manager.isProviderActive("MyTarget")) {
            InitializationStatus.isBannerAvailable = false;
            AdsATALog.i("#PROVIDER =MYTARGET=(Banner) AD UNAVAILABLE: " + reason + ". SWITCHING TO THE NEXT PROVIDER...");
            this.mBac.removeAllViews();
            this.mBac.manager.nextProviderToShowAd();
        }
    }

    /**
     * Reported to the app's listener whether or not this network is the active one.
     */
    public void onClick(MyTargetView myTargetView) {
        this.mBac.listener.notifyBannerClicked();
    }
}
