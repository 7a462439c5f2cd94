package com.galnelix.nativeads;

/**
 * The base of the native ad network selectors: it chooses none itself. The other flavour's
 * selector (NativeAdProviderSelectorStandard, out of the build) extends it.
 */
public class NativeAdProviderSelectorBase {
}
