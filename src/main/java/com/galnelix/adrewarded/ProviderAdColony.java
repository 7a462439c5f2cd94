package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.jirbo.adcolony.f;
import com.jirbo.adcolony.g;
import com.jirbo.adcolony.h;
import com.jirbo.adcolony.i;
import com.jirbo.adcolony.p;
import com.jirbo.adcolony.q;
import com.jirbo.adcolony.r;

public final class ProviderAdColony implements RewardedProvider, h, i, q {

    private String mAppId;
    private String mZoneId;
    private boolean isAvailable = false;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        mAppId = ids[0];
        mZoneId = ids[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    f.a(activity,  "version:2.1,store:google", mAppId, mZoneId);
                    f.a((q) ProviderAdColony.this);
                    f.a((h) ProviderAdColony.this);
                    f.e();

                    AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) INSTANTIATED");
                    f.a(activity);
                } catch (Exception e) {
                    RewardedAdsManager.getInstance().initializeProviderCrash("AdColony", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return isAvailable && (f.c(mZoneId).equals("active"));

    }

    @Override
    public void showAd() {
        if (f.c(mZoneId).equals("active")) {
            new p(mZoneId).a(ProviderAdColony.this).j();
        } else {
            isAvailable = false;
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Zone not active");
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case RESUME:
                f.a(activity);
                break;
            case PAUSE:
                f.c();
                break;
        }
    }

    /**
     * Called when AdColony ad availability changes.
     * Reports a successful load and, the first time an ad is available,
     * notifies the first rewarded load.
     */

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        isAvailable = available;

        if (available) {
            RewardedAdListener.rewardedAdsManager.providerLoadedSuccess("AdColony");
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD AVAILABLE");
            if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
                RewardedAdListener.firstAdLoad = false;
                RewardedAdListener.notifyFirstRewardedLoad("AdColony");
            }

        } else {
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Error: " + zone_id);
        }
    }

    /*
     * Called when the full screen ad is dismissed.
     */

    @Override
    public void onAdColonyAdAttemptFinished(g ad) {
        RewardedAdListener.notifyRewardedDismissed("AdColony");
    }

    /*
     * Called when the full screen ad starts.
     */

    @Override
    public void onAdColonyAdStarted(g ad) {
        RewardedAdListener.notifyRewardedStarted("AdColony");
    }

    /*
     *  Called when the user has received a v4vc reward.
     */

    @Override
    public void onAdColonyV4VCReward(r rewardEvent) {
        RewardedAdListener.notifyRewardedCompleted("AdColony", RewardedAdValues.name, RewardedAdValues.value);
    }

}
