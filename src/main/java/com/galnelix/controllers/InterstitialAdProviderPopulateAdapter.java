package com.galnelix.controllers;

import com.galnelix.adimage.InterstitialProvider;

import java.util.HashMap;

/**
 * Fills the interstitial providers in, keyed by the provider names of the server settings.
 */
public interface InterstitialAdProviderPopulateAdapter {

    void populate(HashMap<String, InterstitialProvider> adProvidersList);
}
