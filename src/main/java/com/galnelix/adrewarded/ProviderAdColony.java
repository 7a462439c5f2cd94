/*
 * Wraps the AdColony SDK as a rewarded provider. It configures the SDK with an app id and a zone
 * id, registers itself for reward and availability callbacks, and shows value-for-value ads in
 * that zone. Availability is kept in a flag updated by the SDK's availability callback and
 * cross-checked against the zone status. Start, finish and reward callbacks become the shared
 * RewardedAdListener events, and pause and resume are passed straight to the SDK.
 */
package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public final class ProviderAdColony implements RewardedProvider, AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {

    /**
     * Set only by initializeProviderSDK from ids[0] and ids[1]; isAvailable and showAd rely on
     * mZoneId having been set there first.
     */
    private String mAppId;
    private String mZoneId;
    /**
     * Mirrors the last availability value reported by AdColony, and is also cleared when showAd
     * finds the zone inactive.
     */
    private boolean isAvailable = false;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        mAppId = ids[0];
        mZoneId = ids[1];
        // SDK setup runs on the UI thread. Any exception during it is reported to the
        // RewardedAdsManager as a provider crash instead of propagating.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdColony.configure(activity,  "version:2.1,store:google", mAppId, mZoneId);
                    AdColony.addV4VCListener(ProviderAdColony.this);
                    AdColony.addAdAvailabilityListener(ProviderAdColony.this);
                    AdColony.e();

                    AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) INSTANTIATED");
                    AdColony.resume(activity);
                } catch (Exception e) {
                    RewardedAdsManager.getInstance().initializeProviderCrash("AdColony", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Both conditions must hold: a true flag with the zone reported as anything other than
        // "active" still gives false.
        return isAvailable && (AdColony.statusForZone(mZoneId).equals("active"));

    }

    @Override
    public void showAd() {
        if (AdColony.statusForZone(mZoneId).equals("active")) {
            // A new ad object is created for each show, with this instance as its listener so its
            // start and finish callbacks arrive here.
            new AdColonyV4VCAd(mZoneId).withListener(ProviderAdColony.this).show();
        } else {
            isAvailable = false;
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Zone not active");
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case RESUME:
                AdColony.resume(activity);
                break;
            case PAUSE:
                AdColony.pause();
                break;
        }
    }

    /**
     * Called when AdColony ad availability changes.
     * Reports a successful load and, the first time an ad is available,
     * notifies the first rewarded load.
     */

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        isAvailable = available;

        if (available) {
            RewardedAdListener.rewardedAdsManager.providerLoadedSuccess("AdColony");
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD AVAILABLE");
            if (RewardedAdListener.events != null && RewardedAdListener.firstAdLoad) {
                RewardedAdListener.firstAdLoad = false;
                RewardedAdListener.notifyFirstRewardedLoad("AdColony");
            }

        } else {
            // When availability is lost, the zone id is logged in the error text and nothing is
            // sent to listeners.
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Error: " + zoneId);
        }
    }

    /*
     * Called when the full screen ad is dismissed.
     */

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        RewardedAdListener.notifyRewardedDismissed("AdColony");
    }

    /*
     * Called when the full screen ad starts.
     */

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        RewardedAdListener.notifyRewardedStarted("AdColony");
    }

    /*
     *  Called when the user has received a v4vc reward.
     */

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward rewardEvent) {
        RewardedAdListener.notifyRewardedCompleted("AdColony", RewardedAdValues.name, RewardedAdValues.value);
    }

}
