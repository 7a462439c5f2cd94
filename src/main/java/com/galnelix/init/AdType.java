package com.galnelix.init;

/**
 * The ad types that the SDK's calls take, e.g. AdToApp.isAvailableAd(AdToApp.IMAGE).
 * 
 * @exclude
 */
public interface AdType
{
    String INTERSTITIAL = "interstitial";
    String IMAGE = "image";
    String VIDEO = "video";
    String REWARDED = "reward";
    String BANNER = "banner";
    String NATIVE = "native";
}
