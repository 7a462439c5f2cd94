/*
 * Fetches the ad providers' credentials from the ad server. getCredentials builds a GET address
 * from the ad type and the app's package and starts a RequestTask. The task reads the reply body
 * on a background thread, then on the main thread parses it as a JSON object and hands it to the
 * callback. A non-200 code or an I/O failure reaches onTaskError as HTTP_CODE_ERROR with the
 * message recorded in the background; a body that is not a JSON object reaches it as JSON_ERROR.
 * Each call starts its own task, so requests share no state.
 */
package com.galnelix.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galnelix.logger.AdsATALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the ad server. Each request runs in the background and answers its callback on the
 * main thread.
 */
public final class RequestManager {

    /**
     * Applied separately to connecting and to each read, so one slow request can take longer than
     * 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Asks the ad server for the providers of the ad type and their credentials. The reply holds
     * them under the ad type's key, as the parsers read it.
     */
    public static void getCredentials(Context context, String adType, ServerRequestCallback callback) {
        // The system property galnelix.server.url, when set, replaces the default server base.
        // Both query values are URL-encoded, so an ad type holding '&' or spaces cannot split the
        // query.
        String url = System.getProperty("galnelix.server.url", "http://s.adnetwork.example") + "/app/credentials"
                + "?type=" + Uri.encode(adType) + "&package=" + Uri.encode(context.getPackageName());
        AdsATALog.i("AdToAppSDK: Requesting " + adType + " credentials.");
        // An AsyncTask can be executed only once, so each request builds a new task.
        new RequestTask(callback).execute(url);
    }

    private static class RequestTask extends AsyncTask<String, Void, String> {
        private final ServerRequestCallback callback;
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute; AsyncTask makes
         * the background write visible to the main thread, so no lock is needed.
         */
        private String errorMessage;

        RequestTask(ServerRequestCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns the body of a 200 reply, or null with errorMessage set.
         */
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    errorMessage = "Server responded with HTTP code " + code;
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and any value not above zero stops the
                // loop.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // The body is decoded as UTF-8 whatever charset the reply declares.
                return body.toString("UTF-8");
            } catch (IOException e) {
                errorMessage = "No connection to the server: " + e;
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String body) {
            if (body == null) {
                // A null body means doInBackground failed and set errorMessage, whether from a
                // non-200 code or an exception.
                callback.onTaskError(errorMessage, ServerResponseStatus.HTTP_CODE_ERROR);
                return;
            }
            JSONObject response;
            try {
                response = new JSONObject(body);
            } catch (JSONException e) {
                callback.onTaskError("Server response is not JSON: " + e.getMessage(), ServerResponseStatus.JSON_ERROR);
                return;
            }
            callback.onTaskDone(response);
        }
    }
}
