/*
 * Extends the base banner map with MoPub and Smaato providers, keeping the five base entries.
 */
package com.galnelix.controllers;

import com.galnelix.adbanner.BannerProvider;
import com.galnelix.adbanner.ProviderMoPub;
import com.galnelix.adbanner.ProviderSmaato;

import java.util.HashMap;

/**
 * Basic Banner AdProviders plus MoPub and Smaato.
 */

public class BannerAdProviderPopulateStandard extends BannerAdProviderPopulateBase {

    @Override
    public void populate(HashMap<String, BannerProvider> adProvidersList) {
        // Base entries go in first; the two added keys are not among them, so nothing is
        // overwritten.
        super.populate(adProvidersList);
        adProvidersList.put("MoPub", new ProviderMoPub());
        adProvidersList.put("Smaato", new ProviderSmaato());
    }
}
