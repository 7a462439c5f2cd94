/*
 * Wraps an InMobi interstitial placement as a rewarded provider. Initialization stores an account
 * id and a numeric placement id. It then starts the SDK on the UI thread, builds the interstitial
 * with an InMobiRewardedDelegate and begins loading; readiness checks and showing go through that
 * interstitial.
 */
package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.InMobiRewardedDelegate;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

public final class ProviderInMobi implements RewardedProvider {

    private String mAccountID;
    private String mPlacementID;
    private InMobiInterstitial interstitial;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        mAccountID = ids[0];
        mPlacementID = ids[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InMobiSdk.init(activity, mAccountID);
                    interstitial =
                            new InMobiInterstitial(activity, Long.parseLong(mPlacementID), new InMobiRewardedDelegate());
                    interstitial.load();

                    AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) INSTANTIATED");
                } catch (Exception e) {
                    RewardedAdsManager.getInstance().initializeProviderCrash("InMobi", activity);
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean isAvailable() {
        return (interstitial != null && interstitial.isReady());
    }

    @Override
    public void showAd() {
        if (interstitial != null) {
            interstitial.show();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case RESUME:
                // Resuming rebuilds and reloads the interstitial with the ids kept from the first
                // initialization.
                initializeProviderSDK(activity, mAccountID, mPlacementID);
                break;
        }
    }

}
