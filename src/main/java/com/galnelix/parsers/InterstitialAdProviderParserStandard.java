/*
 * Adds MoPub and Smaato to interstitial parsing ahead of the base class's names, and delegates any
 * other name to it.
 */
package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialAdProviderParserStandard extends InterstitialAdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;
        // These names are handled only here; the base class has no branch for them.
        if (providerName.equals("MoPub")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // MoPub's ADUNIT_ID is stored as the interstitial app id, with no key.
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ADUNIT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Smaato")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // Smaato's publisherId is the app id and spaceId is the key.
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("publisherId"));
            field.setProviderInterstitialAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("spaceId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else {
            // Returns null for names the base also does not know.
            field = super.parse(providerName, providerDetails);
        }

        return field;
    }
}
