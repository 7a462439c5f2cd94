package com.galnelix.controllers;

/**
 * Marks the parser of the rewarded providers' list, the list that RewardedAdsManager walks.
 */
public interface RewardedAdProviderList {
}
