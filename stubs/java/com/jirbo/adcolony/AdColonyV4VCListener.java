/*
 * Stand-in for the AdColony SDK's V4VC (video for virtual currency, i.e. rewarded) listener: told when a
 * rewarded ad has earned its reward.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
