/*
 * Turns each rewarded-section provider entry into an AdProviderDTO through the map-building loop
 * of AdProviderParserBase. Names are matched exactly, and a known name gets id, name, ecpm, weight
 * and its rewarded credentials. Unknown names return null and are skipped. A missing key throws
 * JSONException, which drops only that entry. The class is final and has no fallback, so this list
 * of six names is complete for rewarded parsing.
 */
package com.galnelix.parsers;

import com.galnelix.controllers.RewardedAdProviderList;
import com.galnelix.dto.AdProviderDTO;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedAdProviderParser extends AdProviderParserBase implements RewardedAdProviderList {

    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;

        // AdColony: appId becomes the rewarded app id and zoneId the rewarded key.
        if (providerName.equals("AdColony")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderRewardedAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderRewardedAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("zoneId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Applovin")) {
            // Applovin reads no credentials object, so an entry lacking one still parses.
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Chartboost")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // Chartboost: appId is the rewarded app id and appSignature the rewarded key; both
            // must be present.
            field.setProviderRewardedAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderRewardedAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appSignature"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("InMobi")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // InMobi: ACCOUNT_ID is the app id and PLACEMENT_ID the key.
            field.setProviderRewardedAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ACCOUNT_ID"));
            field.setProviderRewardedAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("PLACEMENT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("UnityAds")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // UnityAds keys differ in case: credentials must hold "GAME_ID" and lowercase
            // "zone_id". An entry with "ZONE_ID" throws JSONException and is dropped.
            field.setProviderRewardedAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("GAME_ID"));
            field.setProviderRewardedAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("zone_id"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("StartApp")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // StartApp: appId is the app id and developerId the key.
            field.setProviderRewardedAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("appId"));
            field.setProviderRewardedAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("developerId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
        }

        // Null for any other name, such as "MoPub", which is not parsed for rewarded ads.
        return field;

    }
}
