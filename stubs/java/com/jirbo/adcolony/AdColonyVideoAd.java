/*
 * Stand-in for the AdColony SDK's AdColonyVideoAd: the video interstitial of a zone.
 */
package com.jirbo.adcolony;

public final class AdColonyVideoAd extends AdColonyAd {

    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        AdColony.play(this, false);
    }
}
