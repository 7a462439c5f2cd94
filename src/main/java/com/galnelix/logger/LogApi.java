package com.galnelix.logger;

import android.content.Context;
import android.net.Uri;

import com.galnelix.dto.AdProviderDTO;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reports show attempts and provider failures to the ad server. A report is sent in the background
 * and its failure is only logged.
 *
 * The event tells the step: "2" a show attempt, "I" a provider initialization.
 * Error codes: 72414 provider not ready, 72416 no providers, 72417 SDK not initialized,
 * 72418 provider initialization crash; 0 is a show.
 */
public final class LogApi {

    private final Context context;
    private final String adType;
    /**Ids of the priority list that the indexes of this walk count in, comma separated.*/
    private final String providerIds;

    /**
     * One LogApi serves one walk through a priority list; each attempt of the walk is reported with
     * the list's provider ids.
     */
    public LogApi(Context context, String adType, ArrayList<AdProviderDTO> providers) {
        this.context = context;
        this.adType = adType;
        StringBuilder ids = new StringBuilder();
        for (AdProviderDTO provider : providers) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(provider.getProviderId());
        }
        this.providerIds = ids.toString();
    }

    /**
     * Reports one show attempt of the walk.
     */
    public void send(boolean success, int index, int providerId, int errorCode, String message) {
        send(context, adType, success, index, providerId, errorCode, message, "2", providerIds);
    }

    /**
     * Reports an event outside a walk; index is the provider's place in its list, or a negative
     * marker.
     */
    public static void send(Context context, String adType, boolean success, int index, int providerId, int errorCode, String message, String event) {
        send(context, adType, success, index, providerId, errorCode, message, event, null);
    }

    private static void send(Context context, String adType, boolean success, int index, int providerId, int errorCode, String message, String event, String providerIds) {
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("package", context != null ? context.getPackageName() : "")
                .appendQueryParameter("type", adType)
                .appendQueryParameter("event", event)
                .appendQueryParameter("success", String.valueOf(success))
                .appendQueryParameter("index", String.valueOf(index))
                .appendQueryParameter("provider", String.valueOf(providerId))
                .appendQueryParameter("error", String.valueOf(errorCode));
        if (message != null) {
            query.appendQueryParameter("message", message);
        }
        if (providerIds != null) {
            query.appendQueryParameter("providers", providerIds);
        }
        final String url = System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/log" + query.build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        AdsATALog.i("WARNING: Log not sent. HTTP code " + code);
                    }
                } catch (Exception e) {
                    AdsATALog.i("WARNING: Log not sent. " + e);
                }
            }
        }).start();
    }
}
