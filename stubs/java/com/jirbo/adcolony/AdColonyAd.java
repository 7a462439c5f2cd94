/*
 * Stand-in for the AdColony SDK's AdColonyAd: an ad of a zone, with the listener that hears when it starts
 * and when the attempt to play it has finished (AdColony plays it).
 */
package com.jirbo.adcolony;

public abstract class AdColonyAd {

    final String zoneId;
    AdColonyAdListener listener;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }
}
