package com.galnelix.nativeads;

import com.galnelix.dto.AdProviderDTO;
import com.galnelix.parsers.NativeAdProviderParserBase;

import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the native ad providers parsed from the server settings and tells the app's listener
 * whether they loaded.
 */
public final class NativeAdsManager {

    private static volatile NativeAdsManager instance;
    private static OnNativeAdsAvailabilityListener onNativeAdsAvailabilityListener;

    private final List<AdProviderDTO> providers;

    private NativeAdsManager(List<AdProviderDTO> providers) {
        this.providers = providers;
    }

    /**
     * Replaces the providers with the ones parsed from params.
     */
    public static void createInstance(JSONObject params, NativeAdProviderParserBase parser, NativeAdProviderSelectorBase selector) {
        instance = new NativeAdsManager(parser.parse(params));
    }

    /**
     * True once the settings named at least one native provider.
     */
    public static boolean isInitialized() {
        NativeAdsManager localInstance = instance;
        return localInstance != null && !localInstance.providers.isEmpty();
    }

    public static void setOnNativeAdsAvailabilityListener(OnNativeAdsAvailabilityListener listener) {
        onNativeAdsAvailabilityListener = listener;
    }

    public static void notifyNativeLoad() {
        if (onNativeAdsAvailabilityListener != null) {
            onNativeAdsAvailabilityListener.onNativeAdsLoaded();
        }
    }

    public static void notifyNativeLoadFail(String errorMessage) {
        if (onNativeAdsAvailabilityListener != null) {
            onNativeAdsAvailabilityListener.onNativeAdsLoadFailed(errorMessage);
        }
    }
}
