package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.InMobiRewardedDelegate;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.inmobi.a.d;
import com.inmobi.b.a_2;

public final class ProviderInMobi implements RewardedProvider {

    private String mAccountID;
    private String mPlacementID;
    private d interstitial;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        mAccountID = ids[0];
        mPlacementID = ids[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    a_2.a(activity, mAccountID);
                    interstitial =
                            new d(activity, Long.parseLong(mPlacementID), new InMobiRewardedDelegate());
                    interstitial.a();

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
        return (interstitial != null && interstitial.c());
    }

    @Override
    public void showAd() {
        if (interstitial != null) {
            interstitial.b();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, mAccountID, mPlacementID);
                break;
        }
    }

}
