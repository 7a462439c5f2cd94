package com.galnelix.common;

/**
 * Process-wide state of the SDK modules. The managers set the flags once their provider lists are
 * built; the banner providers set and clear isBannerAvailable.
 */
public final class InitializationStatus {

    public static boolean isSDKInitialized = false;
    public static boolean isInterstitialTypeInitialized = false;
    public static boolean isRewardedTypeInitialized = false;
    public static boolean isBannerAvailable = false;
}
