package com.galnelix.controllers;

import com.galnelix.adrewarded.RewardedProvider;

import java.util.HashMap;

/**
 * Fills the rewarded providers in, keyed by the provider names of the server settings.
 */
public interface RewardedAdProviderPopulateAdapter {

    void populate(HashMap<String, RewardedProvider> adProvidersList);
}
