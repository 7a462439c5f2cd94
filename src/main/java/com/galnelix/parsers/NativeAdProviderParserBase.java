package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the providers array under the fixed "native" key and builds a list of AdProviderDTOs in
 * array order. Each entry goes through the overridable per-name parse, which fills the DTO and
 * logs it. The list keeps entries with duplicate names, since nothing is keyed by name. Subclasses
 * add names by overriding the protected parse and falling back to this one.
 */
public class NativeAdProviderParserBase {

    protected static String TAG_PROVIDERS = "providers";
    protected static String TAG_NAME = "name";
    protected static String TAG_ID = "id";
    protected static String TAG_WEIGHT = "weight";
    protected static String TAG_ECPM = "ecpm";
    protected static String TAG_CREDENTIALS = "credentials";

    /**
     * Returns an empty list when "native" or its providers array is missing. Otherwise every entry
     * with a known name and a decimal id is added, in order.
     */
    public List<AdProviderDTO> parse(JSONObject response) {
        List<AdProviderDTO> list = new ArrayList<AdProviderDTO>();

        JSONArray providers = null;

        try {
            providers = response.getJSONObject("native").getJSONArray(TAG_PROVIDERS);
        } catch (JSONException e) {
            AdsATALog.i("----------\n#Error parsing NATIVE data...");
            e.printStackTrace();
            return list;
        }
        AdsATALog.i("----------\n#Structuring the received NATIVE data...");

        // A JSONException or a non-numeric id drops only the current entry; later entries still
        // parse.
        for (int i = 0; i < providers.length(); i++) {
            try {
                JSONObject providerObject = providers.getJSONObject(i);

                String providerName = providerObject.getString(TAG_NAME);
                // Logging happens inside this call, before the id check below. An entry later
                // dropped for a bad id has therefore already been logged.
                AdProviderDTO field = parse(providerName,providerObject);

                if (field != null) {
                    // The result is discarded. An id that is not a decimal integer drops the
                    // entry.
                    Integer.parseInt(field.getProviderId());
                    list.add(field);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * Exact, case-sensitive name match. Unknown names return null and are skipped by the loop
     * above.
     */
    protected AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException {
        AdProviderDTO field = null;

        // Applovin reads no credentials object.
        if (providerName.equals("Applovin")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
            // Reading ecpm and weight again cannot fail here, since the setters above already
            // required both keys.
            AdsATALog.i("===========\nPROVIDER: Applovin" + "\nParams: " + providerDetails.getString(TAG_ECPM) + ": " + providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("InMobi")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // InMobi's ACCOUNT_ID becomes the native app id and PLACEMENT_ID the native key.
            field.setProviderNativeAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("ACCOUNT_ID"));
            field.setProviderNativeAppKey(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("PLACEMENT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
            AdsATALog.i("===========\nPROVIDER: InMobi" + "\nParams: " + providerDetails.getString(TAG_ECPM) + ": " + providerDetails.getString(TAG_WEIGHT));
        } else if (providerName.equals("MyTarget")) {
            field = new AdProviderDTO();
            field.setProviderId(providerDetails.getString(TAG_ID));
            field.setProviderName(providerDetails.getString(TAG_NAME));
            // MyTarget keeps SLOT_ID as the native app id, with no key.
            field.setProviderNativeAppId(providerDetails.getJSONObject(TAG_CREDENTIALS).getString("SLOT_ID"));
            field.setProviderECPM(providerDetails.getString(TAG_ECPM));
            field.setProviderWeight(providerDetails.getString(TAG_WEIGHT));
            AdsATALog.i("===========\nPROVIDER: MyTarget" + "\nParams: " + providerDetails.getString(TAG_ECPM) + ": " + providerDetails.getString(TAG_WEIGHT));
        }

        // Null when no name matched.
        return field;
    }
}
