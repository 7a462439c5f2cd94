package com.galnelix.adrewarded;

/**
 * The reward that a completed rewarded ad earns, passed to ATARewardedAdListener.onRewardedCompleted.
 */
public final class RewardedAdValues {

    public static String name = "coins";
    public static String value = "1";
}
