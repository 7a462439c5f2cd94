package com.galnelix.adbanner;

import com.galnelix.dto.AdProviderDTO;
import com.galnelix.parsers.BannerAdProviderParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the banner providers parsed from the server settings, shared by every BannerAdContainer.
 */
public final class BannerAdsManager {

    private static volatile BannerAdsManager instance;

    private final List<AdProviderDTO> providers;

    private BannerAdsManager(List<AdProviderDTO> providers) {
        this.providers = providers;
    }

    /**
     * Replaces the providers with the ones parsed from params, in the order of the settings.
     */
    public static void createInstance(JSONObject params, BannerAdProviderParserBase parser) {
        instance = new BannerAdsManager(new ArrayList<>(parser.parse(params, "banner").values()));
    }

    /**
     * True once settings were parsed, so later containers reuse them without a request.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    static List<AdProviderDTO> getProviders() {
        return instance.providers;
    }
}
