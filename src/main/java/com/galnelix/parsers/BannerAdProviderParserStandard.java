/*
 * Adds MoPub and Smaato to banner parsing. These two are tested before the base class's names, and
 * every other name is delegated to it.
 */
package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAdProviderParserStandard extends BannerAdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;

        // Matching here first means the base parser never sees these two names.
        if (providerName.equals("MoPub")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // MoPub supplies only ADUNIT_ID, as the banner app id.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ADUNIT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Smaato")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // Smaato's publisherId becomes the app id and its spaceId the key.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("publisherId"));
            field.setProviderBannerAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("spaceId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else {
            // May return null, which the parse loop skips.
            field = super.parse(providerName, providerDetails);
        }

        return field;
    }
}
