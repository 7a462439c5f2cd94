package com.galnelix.requests;

/**
 * Why a request to the ad server failed.
 */
public enum ServerResponseStatus {
    /**No reply or a reply with an HTTP code other than 200: the service is out of reach.*/
    HTTP_CODE_ERROR,
    /**A reply that is not a JSON object.*/
    JSON_ERROR
}
