/*
 * Fills a caller-supplied map with four new rewarded providers keyed by network name;
 * RewardedAdsManager passes a fresh map here during createProviderPriorityLists.
 */
package com.galnelix.controllers;

import com.galnelix.adrewarded.ProviderAdColony;
import com.galnelix.adrewarded.ProviderAppLovin;
import com.galnelix.adrewarded.ProviderInMobi;
import com.galnelix.adrewarded.ProviderStartApp;
import com.galnelix.adrewarded.RewardedProvider;

import java.util.HashMap;

/**
 * basic Rewarded AdProviders to use.
 */

public class RewardedAdProviderPopulateBase implements RewardedAdProviderPopulateAdapter {
    @Override
    public void populate(HashMap<String, RewardedProvider> adProvidersList){
        // A provider is used only if its key equals a name in the parsed settings; the manager
        // skips names with no matching entry.
        adProvidersList.put("AdColony", new ProviderAdColony());
        adProvidersList.put("Applovin", new ProviderAppLovin());
        adProvidersList.put("InMobi", new ProviderInMobi());
        adProvidersList.put("StartApp", new ProviderStartApp());
    }
}
