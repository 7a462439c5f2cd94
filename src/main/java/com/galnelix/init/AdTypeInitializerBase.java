/*
 * Starts each ad format's setup by fetching provider credentials and handing them to the matching
 * manager, and retries while offline. For interstitial, video, image, reward and native types,
 * initializeSDK checks the network, asks RequestManager for credentials, caches the JSON reply
 * locally and feeds it to initAdTypeModules; on an HTTP error it reuses the cached reply and
 * schedules another try. Banners take a separate path that first tries a reflective
 * AdTypeInitializer and otherwise uses initializeSDKBase. The static shouldTryToInitialize flags
 * are shared between callers and the delayed retry tasks: a retry only acts while its flag is
 * still set, and finding the network clears it.
 */
package com.galnelix.init;

import android.app.Activity;

import com.galnelix.adbanner.AdToAppBanner;
import com.galnelix.adbanner.BannerAdsManager;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.common.Utilities;
import com.galnelix.controllers.BannerAdProviderPopulateBase;
import com.galnelix.controllers.InterstitialAdProviderPopulateBase;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.controllers.RewardedAdProviderPopulateBase;
import com.galnelix.controllers.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.galnelix.nativeads.NativeAdProviderSelectorBase;
import com.galnelix.nativeads.NativeAdsManager;
import com.galnelix.parsers.BannerAdProviderParserBase;
import com.galnelix.parsers.InterstitialAdProviderParserBase;
import com.galnelix.parsers.NativeAdProviderParserBase;
import com.galnelix.parsers.RewardedAdProviderParser;
import com.galnelix.requests.RequestManager;
import com.galnelix.requests.ServerRequestCallback;
import com.galnelix.requests.ServerResponseStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Class of AdToApp SDK Implementation
 * 
 * @exclude
 */
public class AdTypeInitializerBase 
{
    /**
     * One retry flag per group, set when setup must be retried and cleared when the network is
     * found; the interstitial flag also covers every type string other than "reward" and "native",
     * including "video", "image" or "banner" given to the two-argument initializeSDK.
     */
    protected static boolean shouldTryToInitializeInterstitial = false;
    protected static boolean shouldTryToInitializeRewarded = false;
    protected static boolean shouldTryToInitializeNative = false;
    protected static boolean shouldTryToInitializeBanner = false;
    /**
     * Delay in seconds before a scheduled retry, used by both tryInitialize and
     * tryInitializeBanner.
     */
    protected static final int TIMEOUT_SEC = 10;

    protected static void tryInitialize(final Activity activity, final String adType)
    {
        // A fresh single-thread executor is made on each call and holds just this one delayed
        // task.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                // Retry only while the flag of this ad type is still set
                boolean shouldTry;
                // Maps the type string to its flag the same way initializeSDK sets it, so a retry
                // scheduled for "video" is cancelled if a later "image" call finds the network and
                // clears the shared interstitial flag.
                if(adType.equals("reward"))
                {
                    shouldTry = shouldTryToInitializeRewarded;
                }
                else if(adType.equals("native"))
                {
                    shouldTry = shouldTryToInitializeNative;
                }
                else
                {
                    shouldTry = shouldTryToInitializeInterstitial;
                }
                // The flag is read when the task fires, not when it was scheduled, so a successful
                // initializeSDK during the wait turns this retry into a no-op.
                if(shouldTry)
                {
                    initializeSDK(activity, adType);
                }
            }
        };

        // Runs once, and the executor then ends. If the retry finds no network again, it
        // schedules another, so retries repeat every 10 seconds until a connection or a success
        // clears the flag.
        scheduledExecutorService.schedule(runnable, TIMEOUT_SEC, TimeUnit.SECONDS);
        // Calling shutdown right after schedule is allowed because, by the executor's default
        // policy, delayed tasks queued before shutdown still run; it only blocks further tasks.
        scheduledExecutorService.shutdown();
    }
    
    /**
     * Entry point for every non-banner format; it can be re-entered from a retry task on that
     * executor's thread rather than the caller's.
     */
    public static void initializeSDK(final Activity activity, final String adType)
    {
        // Offline case: only the flag is set and a retry scheduled; no request is made and no
        // cached params are used here, unlike the HTTP error branch below.
        if (!Utilities.isNetworkConnected())
        {
            AdsATALog.i("WARNING: There is no internet connection. Timeout 5 seconds");
            if(adType.equals("reward"))
            {
                shouldTryToInitializeRewarded = true;
            }
            else if(adType.equals("native"))
            {
                shouldTryToInitializeNative = true;
            }
            else
            {
                shouldTryToInitializeInterstitial = true;
            }
            tryInitialize(activity, adType);
        } 
        else
        {
            // Clearing the flag before the request cancels any pending retry for this group, since
            // the retry task checks the flag when it fires.
            if(adType.equals("reward"))
            {
                shouldTryToInitializeRewarded = false;
            }
            else if(adType.equals("native"))
            {
                shouldTryToInitializeNative = false;
            }
            else
            {
                shouldTryToInitializeInterstitial = false;
            }

            RequestManager.getCredentials(activity, adType, new ServerRequestCallback() 
            {
                @Override
                public void onTaskDone(JSONObject response) 
                {
                    // Cache key is "providerParams" followed by the type, e.g.
                    // "providerParamsreward" for "reward", so each type's last good reply is kept
                    // apart and read back by the error branch below.
                    Utilities.saveStringLocalData("providerParams" + adType, response.toString());
                    initAdTypeModules(activity, response, adType);
                    // Native listeners are told of the load only after
                    // NativeAdsManager.createInstance has run inside initAdTypeModules.
                    if (adType.equals("native"))
                    {
                        NativeAdsManager.notifyNativeLoad();
                    }
                }

                @Override
                public void onTaskError(String errorMessage, ServerResponseStatus status) 
                {
                    AdsATALog.i("WARNING: " + errorMessage);
                    // Native failure is reported for any error status, even when the HTTP error
                    // branch then builds native ads from the cache.
                    if (adType.equals("native"))
                    {
                        NativeAdsManager.notifyNativeLoadFail(errorMessage);
                    }
                    
                    // Only HTTP_CODE_ERROR leads to a retry and the cache fallback; any other
                    // status just logs (and notifies native failure) with no retry.
                    if (status == ServerResponseStatus.HTTP_CODE_ERROR) 
                    {
                        AdsATALog.i("WARNING: No connection to the service. Timeout 5 seconds. Reading params from cache.");
                        if(adType.equals("reward"))
                        {
                            shouldTryToInitializeRewarded = true;
                        }
                        else if(adType.equals("native"))
                        {
                            shouldTryToInitializeNative = true;
                        }
                        else
                        {
                            shouldTryToInitializeInterstitial = true;
                        }
                        
                        // The retry is scheduled before the cache is read, so it stays pending
                        // even if the cache works; the manager may then be built twice, once from
                        // cache and again from a fresh reply.
                        tryInitialize(activity, adType);
                        
                        try 
                        {
                            String params = Utilities.readStringLocalData("providerParams" + adType);
                            JSONObject paramsJson = new JSONObject(params);
                            initAdTypeModules(activity, paramsJson, adType);
                        } 
                        catch (JSONException e) 
                        {
                            // A missing or malformed cached string ends as this log line; the
                            // retry scheduled above stays in place.
                            AdsATALog.i("WARNING: No params in cache");
                        }
                    }
                }
            });
        }
    }

    /**
     * Banner path used when the reflective AdTypeInitializer call fails; if BannerAdsManager is
     * already initialized, the banner's priority lists are built without another request.
     */
    protected static void initializeSDKBase(final Activity activity, final String adType, final AdToAppBanner banner)
    {
        if(BannerAdsManager.isInitialized())
        {
            banner.createProviderPriorityLists(new BannerAdProviderPopulateBase());
        }
        else
        {
            RequestManager.getCredentials(activity, "banner", new ServerRequestCallback() 
            {
                @Override
                public void onTaskDone(JSONObject response) 
                {
                    // The banner reply is cached under the bare key "providerParams", not
                    // "providerParams" plus the type, and the error branch reads that same key.
                    Utilities.saveStringLocalData("providerParams", response.toString());
                    AdsATALog.i("");

                    initAdTypeModules(activity, response, "banner");
                    banner.createProviderPriorityLists(new BannerAdProviderPopulateBase());
                }

                @Override
                public void onTaskError(String errorMessage, ServerResponseStatus status) 
                {
                    AdsATALog.i("WARNING: " + errorMessage);

                    if (status == ServerResponseStatus.HTTP_CODE_ERROR) 
                    {
                        AdsATALog.i("WARNING: No connection to the service. Timeout 5 seconds. Reading params from cache.");

                        // Mirrors the non-banner error path: set the flag, schedule
                        // tryInitializeBanner, then load cached params; priority lists are built
                        // only if the cached JSON parses.
                        shouldTryToInitializeBanner = true;
                        tryInitializeBanner(activity, adType, banner);

                        try
                        {
                            String params = Utilities.readStringLocalData("providerParams");
                            JSONObject paramsJson = new JSONObject(params);
                            initAdTypeModules(activity, paramsJson, "banner");
                            banner.createProviderPriorityLists(new BannerAdProviderPopulateBase());
                        } 
                        catch (JSONException e) 
                        {
                            AdsATALog.i("WARNING: No params in cache");
                        }
                    }
                }
            });
        }
    }

    /**
     * Banner counterpart of tryInitialize: after TIMEOUT_SEC seconds it re-runs the three-argument
     * initializeSDK, but only if shouldTryToInitializeBanner is still set.
     */
    protected static void tryInitializeBanner(final Activity activity, final String adType, final AdToAppBanner banner)
    {
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() 
            {
                if(shouldTryToInitializeBanner)
                {
                    initializeSDK(activity, adType, banner);
                }
            }
        };
        scheduledExecutorService.schedule(runnable, TIMEOUT_SEC, TimeUnit.SECONDS);
        scheduledExecutorService.shutdown();
    }
    
    /**
     * Without a connection, it only schedules a retry. Otherwise it clears the banner flag and
     * calls the static initializeSDK of com.galnelix.init.AdTypeInitializer by reflection.
     */
    public static void initializeSDK(final Activity activity, final String adType, final AdToAppBanner banner)
    {
        Class<?> initializeClass = null;

        if (!Utilities.isNetworkConnected())
        {
            AdsATALog.i("WARNING: There is no internet connection. Timeout 5 seconds");
            shouldTryToInitializeBanner = true;
            tryInitializeBanner(activity, adType, banner);
        }
        else
        {
            // Cleared here so any pending banner retry does nothing when it fires.
            shouldTryToInitializeBanner = false;
            try 
            {
                initializeClass = Class.forName("com.galnelix.init.AdTypeInitializer");

                Method methodDeclaredAtInitializeClass = initializeClass.getDeclaredMethod("initializeSDK", Activity.class, String.class, AdToAppBanner.class);

                // The target is static, so the receiver argument is ignored; any exception thrown
                // inside it arrives wrapped as InvocationTargetException.
                methodDeclaredAtInitializeClass.invoke(initializeClass, activity, adType, banner);
            } 
            catch (ClassNotFoundException e) 
            {
                // Every reflection failure falls back to initializeSDKBase; with
                // InvocationTargetException this happens even though the target method had started
                // running before it threw.
                e.printStackTrace();
                initializeSDKBase(activity, adType, banner);
            } 
            catch (NoSuchMethodException e) 
            {
                e.printStackTrace();
                initializeSDKBase(activity, adType, banner);
            } 
            catch (InvocationTargetException e) 
            {
                e.printStackTrace();
                initializeSDKBase(activity, adType, banner);
            } 
            catch (IllegalAccessException e) 
            {
                e.printStackTrace();
                initializeSDKBase(activity, adType, banner);
            } 
        }
    }

    /**
     * Dispatches on the type string; the four checks are separate ifs but match disjoint strings,
     * so at most one branch runs and an unknown type does nothing.
     */
    protected static void initAdTypeModules(Activity activity, JSONObject params, String adtype)
    {
        if (adtype.equals("interstitial") || 
                adtype.equals("video") ||
                adtype.equals("image"))
        {
            // The listener's activity is set first, so InterstitialListener already refers to this
            // activity when the priority lists are built.
            InterstitialListener.activity = activity;
            InterstitialAdsManager.getInstance().createProviderPriorityLists(params, activity, 
                    adtype, 
                    new InterstitialAdProviderPopulateBase(),
                    new InterstitialAdProviderParserBase()
                    );
        }
        if (adtype.equals("reward"))
        {
            RewardedAdListener.activity = activity;
            RewardedAdsManager.getInstance().createProviderPriorityLists(params, activity, new RewardedAdProviderPopulateBase(), new RewardedAdProviderParser());
        }
        if (adtype.equals("native"))
        {
            // Native and banner managers are made through static createInstance from the params,
            // while interstitial and rewarded go through getInstance() and
            // createProviderPriorityLists.
            NativeAdsManager.createInstance(params, new NativeAdProviderParserBase(), new NativeAdProviderSelectorBase());
        }
        if (adtype.equals("banner"))
        {
            BannerAdsManager.createInstance(params, new BannerAdProviderParserBase());
        }
    }
}
