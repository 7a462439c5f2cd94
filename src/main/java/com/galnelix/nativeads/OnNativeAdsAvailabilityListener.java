package com.galnelix.nativeads;

/**
 * Told whether the native ad providers could be loaded from the server settings.
 */
public interface OnNativeAdsAvailabilityListener {

    void onNativeAdsLoaded();

    void onNativeAdsLoadFailed(String errorMessage);
}
