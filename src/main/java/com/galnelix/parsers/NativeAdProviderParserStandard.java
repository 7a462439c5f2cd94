/*
 * Adds MoPub and Smaato to native parsing. Both are checked before the base class's names, and the
 * log line is written after the DTO is filled. Any other name is delegated to the base parse.
 */
package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdProviderParserStandard extends NativeAdProviderParserBase {


    @Override
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;

        // Checked here first, so the base's name list is consulted only for other names.
        if (providerName.equals("MoPub")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // ADUNIT_ID becomes the native app id. MoPubNativeAdProvider reads it back as its unit
            // id and rejects it at construction if it is empty.
            field.setProviderNativeAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ADUNIT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
            AdsATALog.i("===========\nPROVIDER: MoPub" + "\nParams: " + providerDetails.getString(TAG_ECPM) + ": " + providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("Smaato")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // Smaato's publisherId is the native app id and spaceId the native key.
            field.setProviderNativeAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("publisherId"));
            field.setProviderNativeAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("spaceId"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
            AdsATALog.i("===========\nPROVIDER: Smaato" + "\nParams: " + providerDetails.getString(TAG_ECPM) + ": " + providerDetails.getString(TAG_WEIGHT));
        } else {
            // Falls back to Applovin, InMobi and MyTarget, or returns null.
            field = super.parse(providerName, providerDetails);
        }

        return field;
    }
}
