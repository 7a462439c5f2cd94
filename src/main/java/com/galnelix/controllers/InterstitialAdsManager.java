package com.galnelix.controllers;

import android.app.Activity;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;
import com.galnelix.parsers.InterstitialAdProviderParserBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class keeps all instances of InterstitialProviders
 * and chooses the one to display an Ad in the order of the priority list.
 */

public final class InterstitialAdsManager {

    /**This class use singleton pattern*/
    private static volatile InterstitialAdsManager instance;

    /**Type of Ad*/
    private String mAdType = "interstitial";

    /**Here located all available AdProviders of interstitial.*/
    private HashMap<String, InterstitialProvider> adProvidersList = new HashMap<>();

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

    public String getAdType() {
        return mAdType;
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
     * Double-checked locking. The volatile field publishes a fully built instance to other
     * threads, and the local copy avoids reading the volatile field twice.
     */
    public static InterstitialAdsManager getInstance() {
        InterstitialAdsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (InterstitialAdsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new InterstitialAdsManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Check the availability for at least any one InterstitialProvider from the priority list.
     *
     * @return true — when there is at least one ready for use AdProviders for Display InterstistialAdsManager
     */
    public boolean isAvailable(String adType) {
        InterstitialProvider interAdProvider;
        String providerKey;
        for (int i = 0; i < adProviderPriorityList.size(); i++) {
            providerKey = adProviderPriorityList.get(i).getProviderName();
            interAdProvider = adProvidersList.get(providerKey);
            // "interstitial" matches a provider of any ad type, while any other value must equal
            // the provider's own type. Names with no populated instance are skipped.
            if (interAdProvider != null
                    && (adType.equals("interstitial") || interAdProvider.getAdType().equals(adType))
                    && interAdProvider.isAvailable())
                return true;
        }
        return false;
    }

    /**
     * Displays an Ad Interstitial from the AdProviders in the current priority list.
     * If none of them is ready, the reserved AdProvider is asked to show its Ad.
     */
    public void showInterstitial() {
        displayInterstitial("interstitial");
    }

    /**
     * Displays an Ad Interstitial.
     * AdType for which cycle calls AdProviders.
     * @param adType type of Ad
     */
    public void showInterstitial(String adType) {
        displayInterstitial(adType);
    }

    private void displayInterstitial(String adType) {
        // This only logs the uninitialized state. The search below still runs.
        if (!InitializationStatus.isSDKInitialized || !InitializationStatus.isInterstitialTypeInitialized) {
            LogApi.send(AdToAppContext.getContext(), adType, false, 0, 1, 72417, null, "2");
        }
        // If nothing in the list showed an ad, the reserved provider is asked to show without
        // checking isAvailable. A reserved name with no instance throws here, and the exception is
        // caught.
        if (!findProviderToShowAd(InterstitialListener.activity, adType) && reservedProvider != null) {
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
     * @param adType type of Ad
     * @return success display
     */
    public boolean findProviderToShowAd(final Activity activity, String adType) {
        return findProviderToShowAd(activity, adType, null);
    }

    /**
     * Walks the priority list by recursion, one entry per call, starting at adProviderIndex and
     * sharing one LogApi. The index is a field, so it is reset to 0 after a show or after the end
     * of the list, and the next search starts from the top again.
     */
    public boolean findProviderToShowAd(Activity activity, String adType, LogApi logApi) {
        if (logApi == null) {
            logApi = new LogApi(AdToAppContext.getContext(), mAdType, adProviderPriorityList);
        }
        if (adProviderPriorityList.size() > 0) {
            // The index has passed the last entry, so it is reset for the next search.
            if (adProviderPriorityList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider. Probably was initialized wrong adType.",adType));
                logApi.send(false, -2, 1, 72414, null);
                return false;
            } else {
                adProviderName = adProviderPriorityList.get(adProviderIndex).getProviderName();
                AdProviderDTO adProviderDTO = adProviderEntitiesList.get(adProviderName);
                InterstitialProvider interAdProvider = adProvidersList.get(adProviderName);
                // Entries without settings or without a populated instance are skipped.
                if (adProviderDTO == null || interAdProvider == null) {
                    adProviderIndex++;
                    return findProviderToShowAd(activity, adType, logApi);
                }
                if (adType.equals("interstitial") || interAdProvider.getAdType().equals(adType)) {
                    if (interAdProvider.isAvailable()) {
                        interAdProvider.showAd();
                        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.",adType , adProviderIndex, adProviderName));
                        // The provider id must parse as an int, or a NumberFormatException leaves
                        // this method after the ad was already shown.
                        logApi.send(true, adProviderIndex, Integer.parseInt(adProviderEntitiesList.get(adProviderName).getProviderId()), 0, null);
                        // The provider that just showed becomes the fallback for the next call.
                        reservedProvider = adProviderName;
                        adProviderIndex = 0;
                        return true;
                    } else {
                        // A provider that is not ready is initialized again so it can load for a
                        // later call, and then the search moves on.
                        interAdProvider.initializeProviderSDK(activity, adProviderDTO.getProviderInterstitialAppId(), adProviderDTO.getProviderInterstitialAppKey());
                        logApi.send(false, adProviderIndex, Integer.parseInt(adProviderDTO.getProviderId()), 72414, null);
                        adProviderIndex++;
                        return findProviderToShowAd(activity, adType, logApi);
                    }
                } else {
                    adProviderIndex++;
                    return findProviderToShowAd(activity, adType, logApi);
                }
            }
        } else {
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no ready %s AdProviders. Please check AdToApp.isAvailableAd(AdToApp.%s) method or use callbacks.",adType,adType.toUpperCase()));
            logApi.send(false, 0, 1, 72416, null);
            return false;
        }
    }

    /**
     * After confirmation of Loading - the corresponding AdProvider sends his name.
     * It becomes the reserved AdProvider.
     */
    public void providerLoadedSuccess(String reservedProvider, String adType) {
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %sProvider %s loaded success.", adType, reservedProvider));
        // A loaded provider replaces the current fallback, even one already set.
        this.reservedProvider = reservedProvider;
    }

    /**
     * All AdProviders declared here are instantiated and initialized.
     *
     * @param jObjServer server response
     */
    public void createProviderPriorityLists(JSONObject jObjServer, Activity activity, String adType, InterstitialAdProviderPopulateAdapter adapter, InterstitialAdProviderParserBase parser) {
        // Resets the search state and rebuilds both maps. Priority order is the order in which the
        // parsed map yields its values.
        AdsATALog.i("AdToAppSDK: Interstitial module initialization started.");
        try {
            /**Variables initialization*/
            mAdType = adType;
            adProviderName = null;
            adProviderIndex = 0;
            reservedProvider = null;

            /**AdProviders instantiation*/
            adProviderEntitiesList = parser.parse(jObjServer, adType);
            adProviderPriorityList = new ArrayList<>(adProviderEntitiesList.values());
            // A fresh map drops the instances from any earlier call before the adapter fills it.
            adProvidersList = new HashMap<>();
            adapter.populate(adProvidersList);
            // The init flags are set only when at least one entry was parsed. An empty result
            // leaves them unchanged.
            if (adProviderPriorityList.size() != 0) {
                initializeAllProviders(activity, adProviderPriorityList);
                InitializationStatus.isInterstitialTypeInitialized = true;
                InitializationStatus.isSDKInitialized = true;
                AdsATALog.i("==========\nAdToAppSDK: Instantiating InterstitialProvider with the highest eCPM...");
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, for example from a null parse result. In that
            // case the state fields are already reset.
            e.printStackTrace();
        }
    }

    /**
     * The first provider, in list order, that has both settings and an instance becomes the
     * reserved fallback. It stays so until a show or a load callback replaces it.
     */
    private void initializeAllProviders(Activity activity, ArrayList<AdProviderDTO> adProviderListSorted) {
        for (int i = 0; i < adProviderListSorted.size(); i++) {
            String providerKey = adProviderListSorted.get(i).getProviderName();
            AdProviderDTO adProvider = adProviderEntitiesList.get(providerKey);
            InterstitialProvider interAdProviderPriority = adProvidersList.get(providerKey);
            if (adProvider != null && interAdProviderPriority != null) {
                // Under the general "interstitial" type, providers keep their own type. Otherwise
                // they are set to the module type so the type checks in isAvailable and the search
                // can match.
                if (!mAdType.equals("interstitial")) {
                    interAdProviderPriority.setAdType(mAdType);
                }
                interAdProviderPriority.initializeProviderSDK(activity, adProvider.getProviderInterstitialAppId(), adProvider.getProviderInterstitialAppKey());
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
        InterstitialProvider providerItem;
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
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.",providerName));
        // Nothing is logged if no settings exist under that name.
        AdProviderDTO adProvider = adProviderEntitiesList.get(providerName);
        if (adProvider != null) {
            LogApi.send(activity, mAdType, false, -3, Integer.parseInt(adProvider.getProviderId()), 72418, null, "I");
        }
    }
}
