package com.galnelix.common;

import android.content.Context;

/**
 * Keeps the application context of the activity the SDK was initialized with, for the parts that
 * run without an activity at hand (network state, local data, the server log).
 */
public final class AdToAppContext {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AdToAppContext.context = context.getApplicationContext();
    }
}
