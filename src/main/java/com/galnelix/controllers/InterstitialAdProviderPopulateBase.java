/*
 * Fills a caller-supplied map with six new interstitial providers keyed by network name, mixing
 * image-package and video-package classes stored as InterstitialProvider.
 */
package com.galnelix.controllers;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adimage.ProviderAdMob;
import com.galnelix.adimage.ProviderMyTarget;
import com.galnelix.adimage.ProviderStartApp;
import com.galnelix.advideo.ProviderAdColony;
import com.galnelix.advideo.ProviderAppLovin;
import com.galnelix.advideo.ProviderInMobi;

import java.util.HashMap;

/**
 * basic InterstitialAdProviders to use.
 */

public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    @Override
    public void populate(HashMap<String, InterstitialProvider> adProvidersList){
        // InterstitialAdsManager looks providers up by the names in the parsed priority list and
        // skips any name with no entry, so these keys must match those names exactly.
        adProvidersList.put("Google Admob", new ProviderAdMob());
        adProvidersList.put("AdColony", new ProviderAdColony());
        adProvidersList.put("Applovin", new ProviderAppLovin());
        adProvidersList.put("InMobi", new ProviderInMobi());
        adProvidersList.put("MyTarget", new ProviderMyTarget());
        adProvidersList.put("StartApp", new ProviderStartApp());
    }
}
