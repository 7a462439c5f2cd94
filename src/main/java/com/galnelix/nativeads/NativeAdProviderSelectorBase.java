package com.galnelix.nativeads;

/**
 * Chooses the native ad network for a provider of the native settings. The base selector knows the
 * networks that the native parser reads; NativeAdsManager keeps it with the parsed providers.
 */
public class NativeAdProviderSelectorBase {
}
