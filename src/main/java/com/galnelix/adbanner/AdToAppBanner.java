package com.galnelix.adbanner;

import android.app.Activity;

import com.galnelix.common.InitializationStatus;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.controllers.BannerAdProviderPopulateAdapter;
import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The banner manager of one BannerAdContainer. Its providers take turns in priority order, highest
 * eCPM first: the active one shows its banner, and when it fails the next one is initialized.
 */
public final class AdToAppBanner {

    private final BannerAdContainer mBac;

    /**Here located all available BannerProviders.*/
    private HashMap<String, BannerProvider> adProvidersList = new HashMap<>();

    /**Priority List of the providers' settings, highest eCPM first.*/
    private ArrayList<AdProviderDTO> adProviderPriorityList = new ArrayList<>();

    /**Index of the active provider in adProviderPriorityList.*/
    private int adProviderIndex = 0;

    public AdToAppBanner(BannerAdContainer bannerAdContainer) {
        mBac = bannerAdContainer;
    }

    /**
     * Takes the providers kept by BannerAdsManager in the order of the settings, which the server
     * gives highest eCPM first, and initializes the first one.
     */
    public void createProviderPriorityLists(BannerAdProviderPopulateAdapter adapter) {
        AdsATALog.i("AdToAppSDK: Banner module initialization started.");
        adProviderIndex = 0;
        adProviderPriorityList = new ArrayList<>(BannerAdsManager.getProviders());
        adProvidersList = new HashMap<>();
        adapter.populate(adProvidersList);
        if (adProviderPriorityList.size() != 0) {
            InitializationStatus.isSDKInitialized = true;
            initializeActiveProvider();
        }
    }

    /**
     * The active provider failed: the next one in the list becomes active and loads. After the
     * last one the listener hears the failure and the list starts again from the top with the
     * next loadNextAd.
     */
    public void nextProviderToShowAd() {
        adProviderIndex++;
        if (adProviderIndex >= adProviderPriorityList.size()) {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available banner AdProvider.");
            adProviderIndex = 0;
            mBac.listener.notifyBannerFailedToLoad();
        } else {
            initializeActiveProvider();
        }
    }

    /**
     * Providers without an instance are passed over.
     */
    private void initializeActiveProvider() {
        AdProviderDTO adProviderDTO = adProviderPriorityList.get(adProviderIndex);
        BannerProvider provider = adProvidersList.get(adProviderDTO.getProviderName());
        if (provider == null) {
            nextProviderToShowAd();
            return;
        }
        AdsATALog.i(String.format("#ADSMANAGER-BANNER NOTIFICATION: AdProvider[%d] =%s= initialized.", adProviderIndex, adProviderDTO.getProviderName()));
        provider.initializeProviderSDK(mBac.getContext(), mBac, adProviderDTO.getProviderBannerAppId(), adProviderDTO.getProviderBannerAppKey());
    }

    public boolean isProviderActive(String providerName) {
        return adProviderIndex < adProviderPriorityList.size()
                && adProviderPriorityList.get(adProviderIndex).getProviderName().equals(providerName);
    }

    public boolean isProviderHighestECPM(String providerName) {
        return adProviderPriorityList.size() > 0 && adProviderPriorityList.get(0).getProviderName().equals(providerName);
    }

    /**
     * The provider whose banner loaded becomes the active one; the banner shown before leaves the
     * container, which the provider then fills.
     */
    public void providerLoadedSuccess(String providerName) {
        AdsATALog.i(String.format("#ADSMANAGER-BANNER NOTIFICATION: Provider %s loaded success.", providerName));
        InitializationStatus.isBannerAvailable = true;
        for (int i = 0; i < adProviderPriorityList.size(); i++) {
            if (adProviderPriorityList.get(i).getProviderName().equals(providerName)) {
                adProviderIndex = i;
            }
        }
        mBac.removeAllViews();
    }

    /**
     * Asks the active provider for a new banner.
     */
    public void loadNextAd() {
        if (adProviderIndex < adProviderPriorityList.size()) {
            BannerProvider provider = adProvidersList.get(adProviderPriorityList.get(adProviderIndex).getProviderName());
            if (provider != null) {
                provider.loadNextAd();
            }
        }
    }

    /**
     * Passes the lifecycle step to every provider; the ones not yet initialized ignore it.
     */
    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("AdToAppSDK: " + getClass().getName() + ".updateProvidersSDK(" + action + ")");
        for (int i = 0; i < adProviderPriorityList.size(); i++) {
            BannerProvider provider = adProvidersList.get(adProviderPriorityList.get(i).getProviderName());
            if (provider != null) {
                provider.updateProviderSDK(action, activity);
            }
        }
    }
}
