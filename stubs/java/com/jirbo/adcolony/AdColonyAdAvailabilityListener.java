/*
 * Stand-in for the AdColony SDK's AdColonyAdAvailabilityListener: told when a zone gets an ad to play or
 * loses it.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
