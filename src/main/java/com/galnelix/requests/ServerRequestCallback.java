package com.galnelix.requests;

import org.json.JSONObject;

/**
 * Result of a request to the ad server, delivered on the main thread.
 */
public interface ServerRequestCallback {

    void onTaskDone(JSONObject response);

    void onTaskError(String errorMessage, ServerResponseStatus status);
}
