/*
 * Picks the native provider class from the numeric provider id, and hands all ids except 3 and 18
 * to the base selector.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.dto.AdProviderDTO;

public class NativeAdProviderSelectorStandard extends NativeAdProviderSelectorBase  {

    @Override
    protected NativeAdProvider create(Activity activity, int providerId, AdProviderDTO provider, NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        NativeAdProvider nativeAdProvider = null;
        // Only providerId chooses the branch. For example, id 18 returns null without calling the
        // base.
        switch (providerId) {
            case 3:
                nativeAdProvider = new SmaatoNativeAdProvider(activity, providerId, provider, onAdLoadListener);
                break;
            case 18:
                // No native provider is created for this id
                break;
            default:
                nativeAdProvider = super.create(activity, providerId, provider, onAdLoadListener);
                break;
        }
        return nativeAdProvider;
    }
}
