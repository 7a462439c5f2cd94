/*
 * Fetches ad settings from the "settings/ad/android" API method and turns the JSON reply into a
 * Bundle of AdMob and AdToApp values. One instance per process is kept, holding the application
 * context rather than the context passed in. Defaults are written first and then overwritten field
 * by field, so a missing or malformed field keeps its default.
 */
package ru.allavia.magnetology.data;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSettingsStore {
    private static AdSettingsStore instance;
    private Context context;

    public static AdSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdSettingsStore(context);
        }
        return instance;
    }

    private AdSettingsStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public Bundle loadAdSettings() {
        // Bundle.EMPTY marks failure and is returned unchanged unless the reply carries error_code
        // 0; the identity check further down relies on this.
        Bundle bundle = Bundle.EMPTY;

        JSONObject jsonReply = ApiClient.request(context, "settings/ad/android", null);
        try {
            if (jsonReply.has("error_code")) {
                int errorCode = jsonReply.getInt("error_code");
                // ApiClient sets 0 for a 200 or 400 reply without its own code, so a 404 reply
                // (error_code 404) or a network failure (-4) returns Bundle.EMPTY.
                if (errorCode == 0) {
                    bundle = new Bundle();
                    bundle.putInt("AdMob_Rate", 0);
                    bundle.putString("AdToApp_Type", "image");
                    bundle.putInt("AdToApp_Rate", 0);
                }
            }
        } catch (JSONException ignored) {
        }

        if (bundle != Bundle.EMPTY) {
            try {
                if (jsonReply.has("AdMob")) {
                    JSONObject jsonAdMob = jsonReply.getJSONObject("AdMob");
                    if (jsonAdMob.has("rate")) {
                        bundle.putInt("AdMob_Rate", jsonAdMob.getInt("rate"));
                    }
                }
            } catch (JSONException ignored) {
            }

            try {
                if (jsonReply.has("AdtoApp")) {
                    JSONObject jsonAdToApp = jsonReply.getJSONObject("AdtoApp");

                    // Rate and type sit in separate try blocks, so {"rate":"x","type":"video"}
                    // keeps AdToApp_Rate 0 but still sets the type to "video".
                    try {
                        if (jsonAdToApp.has("rate")) {
                            bundle.putInt("AdToApp_Rate", jsonAdToApp.getInt("rate"));
                        }
                    } catch (JSONException ignored) {
                    }

                    try {
                        if (jsonAdToApp.has("type")) {
                            bundle.putString("AdToApp_Type", jsonAdToApp.getString("type"));
                        }
                    } catch (JSONException ignored) {
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        return bundle;
    }
}
