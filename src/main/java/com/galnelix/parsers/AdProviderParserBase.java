package com.galnelix.parsers;

import com.galnelix.dto.AdProviderDTO;
import com.galnelix.logger.AdsATALog;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses turn one provider entry into a DTO, or return null for names they do not handle.
 */
public abstract class AdProviderParserBase {
    protected static final String TAG_PROVIDERS = "providers";
    protected static final String TAG_NAME = "name";
    protected static final String TAG_ID = "id";
    protected static final String TAG_WEIGHT = "weight";
    protected static final String TAG_ECPM = "ecpm";
    protected static final String TAG_CREDENTIALS = "credentials";


    /**
     * adType is both the response key holding the providers array and the label in log lines. A
     * missing section or array yields an empty map.
     */
    public LinkedHashMap<String,AdProviderDTO> parse(JSONObject response, String adType) {
        AdProviderDTO field;
        LinkedHashMap<String,AdProviderDTO> list = new LinkedHashMap<String,AdProviderDTO>();
        JSONArray providers = null;

        try {
            providers = response.getJSONObject(adType).getJSONArray(TAG_PROVIDERS);
        } catch (JSONException e) {
            AdsATALog.i(String.format("----------\n#Error parsing %s data...", adType.toUpperCase()));
            e.printStackTrace();
            return list;
        }
        AdsATALog.i(String.format("----------\n#Structuring the received %s data...", adType.toUpperCase()));


        // A JSONException or a bad id drops only the current entry; the rest still parse.
        for (int i = 0; i < providers.length(); i++) {
            try {
                JSONObject providerObject = providers.getJSONObject(i);

                String providerName = providerObject.getString(TAG_NAME);
                field = this.parse(providerName,providerObject);

                if (field != null) {
                    // The result is discarded. This only rejects ids that are not decimal
                    // integers, with a NumberFormatException that drops the entry.
                    Integer.parseInt(field.getProviderId());
                    // A repeated name replaces the earlier DTO but keeps the position where that
                    // name first appeared.
                    list.put(providerName,field);
                    AdsATALog.i("===========\nPROVIDER: " + providerName + "\nParams: " + providerObject.getString(TAG_ECPM) + ": " + providerObject.getString(TAG_WEIGHT));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    protected abstract AdProviderDTO parse(String providerName, JSONObject providerDetails) throws JSONException;
}
