/*
 * Turns one banner-section provider entry into an AdProviderDTO by exact, case-sensitive name
 * match. The DTO is filled with id, name, ecpm, weight and that provider's banner credentials.
 * Unknown names return null, which the base parse loop skips. A missing key throws JSONException,
 * which drops the entry, and the half-filled DTO is discarded. Subclasses test their own names
 * first and fall back here.
 */
package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdProviderParserBase extends AdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;


        // Applovin reads no credentials object, so an entry without one still parses.
        if (providerName.equals("Applovin")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Google Admob")) {

            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // Google Admob supplies only placementId, which becomes the banner app id. The banner
            // app key stays unset.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("placementId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("StartApp")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // The credentials object is fetched again for each key. StartApp's appId becomes the
            // app id and developerId becomes the key, and either key missing drops the entry.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderBannerAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("developerId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("MyTarget")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // MyTarget's SLOT_ID is stored as the banner app id, with no key.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("SLOT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("InMobi")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // InMobi maps ACCOUNT_ID to the app id and PLACEMENT_ID to the key.
            field.setProviderBannerAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ACCOUNT_ID"));
            field.setProviderBannerAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("PLACEMENT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        }

        // Null for any unmatched name. Since equals is case-sensitive, "applovin" in lowercase
        // also gives null.
        return field;
    }
}
