/*
 * Stand-in for the AdColony SDK's V4VC (video for virtual currency, rewarded) ad of a zone: played like a
 * video ad, and once watched the V4VC listeners hear of the reward.
 */
package com.jirbo.adcolony;

public final class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        AdColony.play(this, true);
    }
}
