package com.galnelix.controllers;

import com.galnelix.adbanner.BannerProvider;

import java.util.HashMap;

/**
 * Fills the map of banner providers, keyed by the provider names of the server settings.
 */
public interface BannerAdProviderPopulateAdapter {

    void populate(HashMap<String, BannerProvider> adProvidersList);
}
