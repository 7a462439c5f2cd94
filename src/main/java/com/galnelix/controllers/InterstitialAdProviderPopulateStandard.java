/*
 * Adds Smaato and MoPub interstitial providers on top of the six base entries.
 */
package com.galnelix.controllers;

import com.galnelix.adimage.InterstitialProvider;
import com.galnelix.adimage.ProviderMoPub;
import com.galnelix.adimage.ProviderSmaato;

import java.util.HashMap;

/**
 * Basic InterstitialAdProviders plus Smaato and MoPub.
 */

public class InterstitialAdProviderPopulateStandard extends InterstitialAdProviderPopulateBase {

    @Override
    public void populate(HashMap<String, InterstitialProvider> adProvidersList) {
        // Populating the base first means the entries added below would win on any duplicate key.
        super.populate(adProvidersList);
        adProvidersList.put("Smaato", new ProviderSmaato());
        adProvidersList.put("MoPub", new ProviderMoPub());
    }
}
