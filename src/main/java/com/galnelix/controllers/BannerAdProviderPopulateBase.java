/*
 * Fills a caller-supplied map with five new banner providers keyed by network name; every call
 * creates fresh instances and replaces any entry already under the same key.
 */
package com.galnelix.controllers;

import com.galnelix.adbanner.BannerProvider;
import com.galnelix.adbanner.ProviderAdMob;
import com.galnelix.adbanner.ProviderAppLovin;
import com.galnelix.adbanner.ProviderInMobi;
import com.galnelix.adbanner.ProviderMyTarget;
import com.galnelix.adbanner.ProviderStartApp;

import java.util.HashMap;

/**
 * basic Banner AdProviders to use.
 */

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter {
    @Override
    public void populate(HashMap<String, BannerProvider> adProvidersList){
        // A subclass that calls this first and then puts the same key would override the entry
        // made here.
        adProvidersList.put("Google Admob", new ProviderAdMob());
        adProvidersList.put("Applovin", new ProviderAppLovin());
        adProvidersList.put("MyTarget", new ProviderMyTarget());
        adProvidersList.put("StartApp", new ProviderStartApp());
        adProvidersList.put("InMobi", new ProviderInMobi());
    }
}
