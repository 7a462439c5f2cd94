/*
 * Stand-in for the StartApp SDK's StartAppSDK: the SDK start with the developer and application ids. The
 * stand-in needs no set-up, so init has nothing to do.
 */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String applicationId, boolean returnAds) {
    }
}
