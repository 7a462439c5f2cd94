/*
 * Wraps StartApp rewarded video as a rewarded provider. Initialization creates the ad object and
 * starts the SDK on the UI thread, then loads a rewarded video and attaches a video listener. Each
 * show immediately requests the next video. Pause and resume are forwarded to the ad object once
 * it exists.
 */
package com.galnelix.adrewarded;

import android.app.Activity;

import com.galnelix.adlisteners.StartAppRewardedDelegate;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class ProviderStartApp implements RewardedProvider {

    private String mDeveloperID;
    private String mApplicationID;
    private StartAppAd startAppAd;

    @Override
    public void initializeProviderSDK(final Activity activity, String... ids) {
        // The ids are read in the opposite order to the field declarations: ids[0] is kept as the
        // application id and ids[1] as the developer id.
        mDeveloperID = ids[1];
        mApplicationID = ids[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startAppAd = new StartAppAd(activity);
                    StartAppSDK.init(activity, mDeveloperID, mApplicationID, false);
                    AdsATALog.i("#PROVIDER =STARTAPP=(RewardedAd) INSTANTIATED");
                    startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new StartAppRewardedDelegate());
                    // The video listener is a separate delegate instance from the load listener,
                    // so completion arrives on its own object.
                    startAppAd.setVideoListener(new StartAppRewardedDelegate());

                } catch (Exception e) {
                    RewardedAdsManager.getInstance().initializeProviderCrash("StartApp", activity);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return (startAppAd != null && startAppAd.isReady());
    }

    /**
     * Show full screen ad and load the next one.
     */
    @Override
    public void showAd() {
        if (startAppAd != null) {
            startAppAd.showAd(new StartAppRewardedDelegate());
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new StartAppRewardedDelegate());
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Lifecycle calls made before the UI-thread setup has created the ad object are dropped.
        if (startAppAd != null) {
            switch (action) {
                case PAUSE:
                    startAppAd.onPause();
                    break;
                case RESUME:
                    startAppAd.onResume();
                    break;
            }
        }
    }

}
