/*
 * Loads one MoPub native ad at a time for the unit id taken from the provider's native app id, and
 * reports the outcome to the inherited listener. loadAd starts a request, and one of the two
 * callbacks wraps the result or names the error. Each callback then clears nativeAd so the next
 * load can begin.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.dto.AdProviderDTO;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;

public class MoPubNativeAdProvider extends NativeAdProvider implements MoPubNative.MoPubNativeNetworkListener {

    /**
     * Non-null only while a request is outstanding. It is set in loadAd and cleared in both
     * callbacks.
     */
    private MoPubNative nativeAd;
    private String adUnitId;

    public MoPubNativeAdProvider(Activity activity, int providerId, AdProviderDTO provider, OnAdLoadListener onAdLoadListener) {
        super(activity, providerId,provider, onAdLoadListener);
        adUnitId = provider.getProviderNativeAppId();

        // The failure reaches the listener before the constructor returns, and every later loadAd
        // on this instance does nothing.
        if (adUnitId == null || adUnitId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("MoPub native load fail. AD_UNIT_ID is empty");
        }
    }

    @Override
    public void loadAd() {
        // A missing or empty unit id makes this a no-op. Repeat calls are ignored until a callback
        // clears nativeAd.
        if (nativeAd == null  && adUnitId != null && adUnitId.length() > 0) {
            this.nativeAd = new MoPubNative(activity, adUnitId, this);
            nativeAd.makeRequest();
        }
    }

    @Override
    public void onNativeLoad(NativeResponse response) {
        MoPubNativeAd ad = new MoPubNativeAd(activity, response);
        onAdLoadListener.onLoadAdSuccess(ad);
        // Cleared only after the listener runs, so a loadAd made from inside onLoadAdSuccess still
        // sees the old request and is ignored.
        nativeAd = null;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // EMPTY_AD_RESPONSE becomes "No Fill"; every other code becomes "No ad load".
        String error = errorCode == NativeErrorCode.EMPTY_AD_RESPONSE ? "No Fill" : "No ad load";
        onAdLoadListener.onLoadAdFailed(error);
        nativeAd = null;
    }
}
