/*
 * Stand-in for the InMobi SDK's InMobiAdRequestStatus: the status passed with a failed load.
 */
package com.inmobi.ads;

public final class InMobiAdRequestStatus {

    InMobiAdRequestStatus() {
    }
}
