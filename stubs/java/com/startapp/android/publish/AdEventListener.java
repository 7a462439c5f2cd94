/*
 * Stand-in for the StartApp SDK's AdEventListener: told when a load brings an ad or fails.
 */
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
