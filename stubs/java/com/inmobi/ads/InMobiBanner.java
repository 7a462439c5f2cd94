/*
 * Stand-in for the banner view of the InMobi SDK (an ad service): a plain view that "loads" a solid
 * orange banner for its placement on the main looper and reports to its BannerAdListener.
 */
package com.inmobi.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.StandInBannerView;

public class InMobiBanner extends StandInBannerView {

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
    }

    private BannerAdListener listener;

    public InMobiBanner(Activity activity, long placementId) {
        super(activity, null, 0xFFEF6C00);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        requestAd();
    }

    @Override
    protected void onAdLoaded() {
        listener.onAdLoadSucceeded(this);
    }

    @Override
    protected void onAdFailed() {
        listener.onAdLoadFailed(this, new InMobiAdRequestStatus());
    }

    @Override
    protected void onAdClicked() {
        listener.onAdInteraction(this, new HashMap<Object, Object>());
    }
}
