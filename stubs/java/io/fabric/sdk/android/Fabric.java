/*
 * Stand-in for Fabric, the crash-reporting services' start-up (an outside reporting service): it
 * logs the kits it is asked to start.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "crash reporting started with " + kits.length + " kit(s) for " + context.getPackageName());
    }
}
