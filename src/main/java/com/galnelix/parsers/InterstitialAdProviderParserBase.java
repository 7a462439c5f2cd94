/*
 * Turns one interstitial-section provider entry into an AdProviderDTO by exact name match. The DTO
 * gets id, name, ecpm, weight and any interstitial credentials. Names not listed return null and
 * are skipped by the parse loop. A missing key throws JSONException partway through the setters,
 * so the partly filled DTO is dropped along with the entry. The subclass checks MoPub and Smaato
 * before falling back here.
 */
package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdProviderParserBase extends AdProviderParserBase {

    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;

        // AdColony needs both appId and zoneId in credentials; zoneId becomes the interstitial app
        // key.
        if (providerName.equals("AdColony")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderInterstitialAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("zoneId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Google Admob")) {

            // Google Admob stores placementId as the app id and leaves the key unset.
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("placementId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Applovin")) {
            // Applovin reads no credentials, so only the four common fields are required.
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("InMobi")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // InMobi's ACCOUNT_ID is the app id and PLACEMENT_ID is the key.
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ACCOUNT_ID"));
            field.setProviderInterstitialAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("PLACEMENT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("MyTarget")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // MyTarget keeps SLOT_ID as the app id, with no key.
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("SLOT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("StartApp")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // StartApp's appId is the app id and developerId is the key.
            field.setProviderInterstitialAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderInterstitialAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("developerId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        }

        // Null for names not matched above. Because matching is case-sensitive, "adcolony" gives
        // null.
        return field;
    }
}
