/*
 * Stand-in for the InMobi SDK's InMobiSdk: the SDK start with the account id. The stand-in needs no
 * set-up, so init has nothing to do.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
    }
}
