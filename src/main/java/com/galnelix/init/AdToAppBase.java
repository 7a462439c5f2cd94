package com.galnelix.init;

import android.app.Activity;

import com.galnelix.adlisteners.ATABannerListener;
import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.adlisteners.ATARewardedAdListener;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.adtest.InterstitialAdTest;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.galnelix.nativeads.NativeAdsManager;
import com.galnelix.nativeads.OnNativeAdsAvailabilityListener;

import java.lang.reflect.Field;

/**
 * Base Class of AdToApp SDK Implementation
 * 
 * @exclude
 */
public class AdToAppBase implements AdType
{
    /**
     * Fallback only: getVersion returns this when the reflective lookup on
     * com.galnelix.init.AdToApp fails.
     */
    private static final String VERSION = "3.5";
    
    /**
     * @exclude
     */
    public static String getVersion()
    {
        String returnVersion = VERSION;
        try
        {
            // The VERSION field is read by reflection; for a static field the argument to get is
            // ignored. Any of the three lookup failures prints a stack trace and leaves the local
            // value "3.5".
            Class<?> adToAppClass = Class.forName("com.galnelix.init.AdToApp");
            Field versionField = adToAppClass.getDeclaredField("VERSION");
            returnVersion = (String) versionField.get(String.class);
        } 
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        return returnVersion;
    }


    /**
     * Initializes SDK
     * 
     * @param activity
     * @param adType
     */
    public static void initializeSDK(Activity activity, String adType)
    {
        AdToAppContext.setContext(activity);
        AdTypeInitializerBase.initializeSDK(activity,adType);
    }

    public static void setLogging(boolean logEnabled)
    {
        AdsATALog.logEnabled = logEnabled;
    }

    public static boolean isSDKInitialized()
    {
        return InitializationStatus.isSDKInitialized;
    }
    
    public static boolean isLoggingEnabled()
    {
        return AdsATALog.logEnabled;
    }

    public static void showInterstitialAd(String adtype)
    {
        // Unlike the no-argument form, this does not call checkActivityLifeCycleSync. With no
        // network the call returns silently and nothing is shown.
        if(Utilities.isNetworkConnected())
        {
            InterstitialAdsManager.getInstance().showInterstitial(adtype);
        }
    }

    public static void showInterstitialAd()
    {
        // The lifecycle check runs before the network check, so it happens even when no ad is
        // shown.
        Utilities.checkActivityLifeCycleSync();
        if(Utilities.isNetworkConnected())
        {
            InterstitialAdsManager.getInstance().showInterstitial();
        }
    }
    
    public static void showRewardedAd()
    {
        Utilities.checkActivityLifeCycleSync();
        if(Utilities.isNetworkConnected())
        {
            RewardedAdsManager.getInstance().showRewarded();
        }
    }

    public static boolean isAvailableAd(String adtype)
    {
        // adtype must be non-null and matches exactly, case included. "interstitial", "video" and
        // "image" go to InterstitialAdsManager; "banner" reads a flag; "native" reports only
        // whether the manager is initialized; any other string gives false.
        if(adtype.equals("reward"))
            return RewardedAdsManager.getInstance().isAvailable();
        else if ((adtype.equals("interstitial")) || (adtype.equals("video")) || (adtype.equals("image")))
            return InterstitialAdsManager.getInstance().isAvailable(adtype);
        else if (adtype.equals("banner"))
            return InitializationStatus.isBannerAvailable;
        else if (adtype.equals("native"))
            return NativeAdsManager.isInitialized();
        else
            return false;
    }


    /**
     * <p>
     * This method return whether the interstitial is available
     * 
     * <br/>
     * Example of usage:
     * 
     * <br/>
     * {@code
     * <pre>
     * if (AdToApp.isInterstitialAvailable())
     * {
     *     AdToApp.showInterstitialAd();
     * }
     * </pre>
     * }
     * </p>
     * 
     * @return whether the interstitial is available. Depends on internet
     *         connection and AdProvider cache status.
     */
    @Deprecated
    public static boolean isInterstitialAvailable()
    {
        // Each deprecated check passes a fixed type key to isAvailableAd, so the two always answer
        // alike.
        return isAvailableAd("interstitial");
    }

    @Deprecated
    public static boolean isImageInterstitialAvailable()
    {
        return isAvailableAd("image");
    }

    @Deprecated
    public static boolean isVideoInterstitialAvailable()
    {
        return isAvailableAd("video");
    }

    @Deprecated
    public static boolean isRewardedAvailable()
    {
        return isAvailableAd("reward");
    }

    @Deprecated
    public static boolean isBannerAvailable()
    {
        return isAvailableAd("banner");
    }

    @Deprecated
    public static boolean isNativeAvailable()
    {
        return isAvailableAd("native");
    }

    /**
     * Set the interstitial listener. Notifies about events related to
     * interstitial ad and video playing.
     * 
     * @param events
     *            that handles interstitial video events. For more information
     *            see {@link ATAInterstitialAdListener}.
     * @param activity 
     */
    public static void setInterstitialAdListener(ATAInterstitialAdListener events, Activity activity)
    {
        // Listener and activity live in static fields, so there is one of each per process; a
        // later call replaces both, and the activity stays referenced until then.
        InterstitialListener.events = events;
        InterstitialListener.activity = activity;
    }

    /**
     * Set the rewarded ad listener. Notifies about events related to
     * rewarded ad and video playing.
     * 
     * @param events
     *            that handles rewarded video events. For more information
     *            see {@link ATARewardedAdListener}.
     * @param activity 
     */
    public static void setRewardedAdListener(ATARewardedAdListener events, Activity activity)
    {
        RewardedAdListener.events = events;
        RewardedAdListener.activity = activity;
    }

    /**
     * Set the banner listener. Notifies about events related to
     * banner ad.
     * 
     * @param listener
     *            that handles banner events. For more information
     *            see {@link ATABannerListener}.
     * @deprecated Method deprecated! Please use 
     * {@link BannerAdContainer#setBannerAdListener}.
     * 
     */
    @Deprecated
    public static void setBannerAdListener(ATABannerListener listener)
    {
        // Always throws, so any remaining caller fails at runtime rather than silently losing
        // banner events.
        throw new IllegalStateException("#ADTOAPP RELEASE NOTES: Method AdToApp.setBannerAdListener(ATABannerListener) deprecated! Please use " +
                "BannerAdContainer.setBannerAdListener(ATABannerListener)!");
    }

    /**
     * Set OnNativeAdsAvailabilityListener that notify about
     * native ads loading status.
     * 
     * @param listener Object that implement OnNativeAdsAvailabilityListener
     */
    public static void setNativeAdsAvailabilityListener(OnNativeAdsAvailabilityListener listener)
    {
        NativeAdsManager.setOnNativeAdsAvailabilityListener(listener);
    }

    /**
     * <p>
     * Used to display test Ad.
     * 
     * <br/>
     * Example of usage:
     * 
     * <br/>
     * {@code
     * <pre>
     *     AdToApp.displayTestAd(this, "reward");
     *     AdToApp.displayTestAd(this, "image"); 
     * </pre>
     * }
     * </p>
     */
    public static void displayTestAd(Activity activity, String adtype)
    {
        // Only one branch can match. Other strings, "interstitial" and "banner" among them, do
        // nothing, and a null adtype throws.
        if (adtype.equals("image"))
        {
            InterstitialAdTest.displayTestImage(activity);
        }
        if (adtype.equals("video"))
        {
            InterstitialAdTest.displayTestVideo(activity);
        }
        if (adtype.equals("reward"))
        {
            InterstitialAdTest.displayTestRewarded(activity);
        }
    }

    public static void onPause(Activity activity)
    {
        updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
    }

    public static void onResume(Activity activity)
    {
        // Utilities.onResume runs before the providers are resumed.
        Utilities.onResume();
        updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }

    public static void onDestroy(Activity activity)
    {
        updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
    }

    /**
     * Only ad types already marked initialized receive the action. Each call also points that
     * type's listener at the activity passed in, so listeners follow the most recent lifecycle
     * call.
     */
    private static void updateProvidersSDK(ProviderUpdateAction action, Activity activity)
    {
        AdsATALog.i("AdToAppSDK: Activity.updateProvidersSDK(" + action + ")");
        if (InitializationStatus.isInterstitialTypeInitialized)
        {
            InterstitialListener.activity = activity;
            InterstitialAdsManager.getInstance().updateProvidersSDK(action, activity);
        }
        if (InitializationStatus.isRewardedTypeInitialized)
        {
            RewardedAdListener.activity = activity;
            RewardedAdsManager.getInstance().updateProvidersSDK(action, activity);
        }
    }
}
