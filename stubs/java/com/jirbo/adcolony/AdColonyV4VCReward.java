/*
 * Stand-in for the AdColony SDK's V4VC (rewarded) reward event, passed to AdColonyV4VCListener when a
 * rewarded ad has been watched.
 */
package com.jirbo.adcolony;

public final class AdColonyV4VCReward {

    AdColonyV4VCReward() {
    }
}
