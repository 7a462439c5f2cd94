package com.galnelix.controllers;

import android.app.Activity;

import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.adrewarded.RewardedProvider;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;
import com.galnelix.parsers.RewardedAdProviderParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class keeps all instances of RewardedProviders
 * and chooses the one to display an Ad in the order of the priority list.
 */

public final class RewardedAdsManager {

    /**This class uses singleton pattern.*/
    private static volatile RewardedAdsManager instance;

    /**Here located all available RewardedAdProviders.*/
    private HashMap<String, RewardedProvider> adProvidersList = new HashMap<>();

    /**Basic Priority List for AdProviders*/
    private ArrayList<AdProviderDTO> adProviderPriorityList = new ArrayList<>();

    /**AdProvider settings by AdProvider name*/
    private HashMap<String, AdProviderDTO> adProviderEntitiesList;

    /**AdProvider[INDEX] Index Number*/
    private int adProviderIndex = 0;

    /**AdProvider[INDEX] Name*/
    private String adProviderName = "";

    /**In the event of any delay AdProvider at method showAd,
     * another AdProvider will be displayed. This link is used to claim.*/
    private String reservedProvider;

    /**
     * Double-checked locking. The volatile field publishes a fully built instance to other
     * threads, and the local copy avoids reading the volatile field twice.
     */
    public static RewardedAdsManager getInstance() {
        RewardedAdsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (RewardedAdsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RewardedAdsManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Returns the name AdProvider, which at the given moment (method) is ready to give Ad to the screen
     * This method is aimed at solving the problems when several AdProviders
     * on one same screen may broadcast the fullscreen Ads
     */
    public String getProviderNameToDisplayAd() {
        return adProviderName;
    }

    /**
     * Check the availability for at least any one RewardedAdProvider from the priority list.
     *
     * @return true — when there is at least one ready for use AdProviders for Display RewardedAdsManager
     */
    public boolean isAvailable() {
        RewardedProvider rewardedAdProvider;
        String providerKey;
        for (int i = 0; i < adProviderPriorityList.size(); i++) {
            providerKey = adProviderPriorityList.get(i).getProviderName();
            rewardedAdProvider = adProvidersList.get(providerKey);
            // Unlike interstitials, there is no ad type filter here. The first ready provider with
            // an instance is enough.
            if (rewardedAdProvider != null && rewardedAdProvider.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Displays a RewardedAd from the AdProviders in the current priority list.
     * If none of them is ready, the reserved AdProvider is asked to show its Ad.
     */
    public void showRewarded() {
        // This only logs the uninitialized state. The search below still runs.
        if (!InitializationStatus.isSDKInitialized || !InitializationStatus.isRewardedTypeInitialized) {
            LogApi.send(AdToAppContext.getContext(), "reward", false, 0, 1, 72417, null, "2");
        }
        // If nothing in the list showed an ad, the reserved provider is asked to show without
        // checking isAvailable. A reserved name with no instance throws here, and the exception is
        // caught.
        if (!findProviderToShowAd(RewardedAdListener.activity) && reservedProvider != null) {
            try {
                adProviderName = reservedProvider;
                adProvidersList.get(reservedProvider).showAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method of search for AdProviders ready to give Ad.
     * In the search, check in the order specified in adProviderPriorityList
     *
     * @param activity current activity
     * @return success display
     */
    private boolean findProviderToShowAd(final Activity activity) {
        return findProviderToShowAd(activity, null);
    }

    /**
     * Walks the priority list by recursion, one entry per call, starting at adProviderIndex and
     * sharing one LogApi. The index is a field, so it is reset to 0 after a show or after the end
     * of the list.
     */
    private boolean findProviderToShowAd(final Activity activity, LogApi logApi) {
        if (logApi == null) {
            logApi = new LogApi(AdToAppContext.getContext(), "reward", adProviderPriorityList);
        }
        if (adProviderPriorityList.size() > 0) {
            // The index has passed the last entry, so it is reset for the next search.
            if (adProviderPriorityList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                AdsATALog.i("#ADSMANAGER-REWARDED NOTIFICATION: There is no available Rewarded AdProvider. Probably was initialized wrong adType.");
                logApi.send(false, -2, 1, 72414, null);
                return false;
            } else {
                adProviderName = adProviderPriorityList.get(adProviderIndex).getProviderName();
                AdProviderDTO adProviderDTO = adProviderEntitiesList.get(adProviderName);
                RewardedProvider rewardedAdProvider = adProvidersList.get(adProviderName);
                // Entries without settings or without a populated instance are skipped.
                if (adProviderDTO == null || rewardedAdProvider == null) {
                    adProviderIndex++;
                    return findProviderToShowAd(activity, logApi);
                }
                if (rewardedAdProvider.isAvailable()) {
                    rewardedAdProvider.showAd();
                    AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Rewarded AdProvider[%d] =%s= show.",adProviderIndex, adProviderName));
                    // The provider id must parse as an int, or a NumberFormatException leaves this
                    // method after the ad was already shown.
                    logApi.send(true, adProviderIndex, Integer.parseInt(adProviderEntitiesList.get(adProviderName).getProviderId()), 0, null);
                    reservedProvider = adProviderName;
                    adProviderIndex = 0;
                    return true;
                } else {
                    // A provider that is not ready is initialized again so it can load for a later
                    // call, and then the search moves on.
                    rewardedAdProvider.initializeProviderSDK(activity, adProviderDTO.getProviderRewardedAppId(), adProviderDTO.getProviderRewardedAppKey());
                    logApi.send(false, adProviderIndex, Integer.parseInt(adProviderDTO.getProviderId()), 72414, null);
                    adProviderIndex++;
                    return findProviderToShowAd(activity, logApi);
                }
            }
        } else {
            AdsATALog.i("#ADSMANAGER-REWARDED NOTIFICATION: There is no ready Rewarded AdProviders. Please check AdToApp.isAvailableAd(AdToApp.REWARDED) method or use callbacks.");
            logApi.send(false, 0, 1, 72416, null);
            return false;
        }
    }

    /**
     * After confirmation of Loading - the corresponding AdProvider sends his name.
     * It becomes the reserved AdProvider.
     */
    public void providerLoadedSuccess(String reservedProvider) {
        AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Provider %s loaded success.", reservedProvider));
        // A loaded provider replaces the current fallback, even one already set.
        this.reservedProvider = reservedProvider;
    }

    /**
     * All AdProviders declared here are instantiated and initialized.
     *
     * @param jObjServer server response
     */
    public void createProviderPriorityLists(JSONObject jObjServer, Activity activity, RewardedAdProviderPopulateAdapter adapter, RewardedAdProviderParser parser) {
        // Resets the search state and rebuilds both maps. Priority order is the order in which the
        // parsed map yields its values.
        AdsATALog.i("AdToAppSDK: Rewarded module initialization started.");
        try {
            /**Variables initialization*/
            adProviderName = null;
            adProviderIndex = 0;
            reservedProvider = null;

            /**AdProviders instantiation*/
            adProviderEntitiesList = parser.parse(jObjServer, "reward");
            adProviderPriorityList = new ArrayList<>(adProviderEntitiesList.values());
            // A fresh map drops the instances from any earlier call before the adapter fills it.
            adProvidersList = new HashMap<>();
            adapter.populate(adProvidersList);
            // The init flags are set only when at least one entry was parsed. An empty result
            // leaves them unchanged.
            if (adProviderPriorityList.size() != 0) {
                initializeAllProviders(activity, adProviderPriorityList);
                InitializationStatus.isRewardedTypeInitialized = true;
                InitializationStatus.isSDKInitialized = true;
                AdsATALog.i("==========\nAdToAppSDK: Instantiating RewardedProviders with the highest eCPM...");
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, for example from a null parse result.
            e.printStackTrace();
        }
    }

    /**
     * The first provider, in list order, that has both settings and an instance becomes the
     * reserved fallback until a show or a load callback replaces it.
     */
    private void initializeAllProviders(Activity activity, ArrayList<AdProviderDTO> adProviderListSorted) {
        for (int i = 0; i < adProviderListSorted.size(); i++) {
            String providerKey = adProviderListSorted.get(i).getProviderName();
            AdProviderDTO adProvider = adProviderEntitiesList.get(providerKey);
            RewardedProvider rewardedAdProviderPriority = adProvidersList.get(providerKey);
            if (adProvider != null && rewardedAdProviderPriority != null) {
                rewardedAdProviderPriority.initializeProviderSDK(activity, adProvider.getProviderRewardedAppId(), adProvider.getProviderRewardedAppKey());
                if (reservedProvider == null) {
                    reservedProvider = providerKey;
                }
            }
        }
    }

    /**
     * Calls the update methods in the SDK AdProviders.
     * The behavior of this method is different for each AdProviders.
     *
     * @param action pause, resume, destroy or stop
     */
    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("AdToAppSDK: " + getClass().getName() + ".updateProvidersSDK(" + action + ")");
        RewardedProvider providerItem;
        String providerKey;
        for (int i = 0; i < adProviderPriorityList.size(); i++) {
            providerKey = adProviderPriorityList.get(i).getProviderName();
            providerItem = adProvidersList.get(providerKey);
            if (providerItem != null) {
                providerItem.updateProviderSDK(action, activity);
            }
        }
    }

    /*
     * Here is an itemized crash handling:
     * If method  initializeAllProviders() is unsuccessful.
     */
    public void initializeProviderCrash(String providerName, Activity activity) {
        AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Provider %s initialize crash.",providerName));
        // Nothing is logged if no settings exist under that name.
        AdProviderDTO adProvider = adProviderEntitiesList.get(providerName);
        if (adProvider != null) {
            LogApi.send(activity, "reward", false, -3, Integer.parseInt(adProvider.getProviderId()), 72418, null, "I");
        }
    }
}
