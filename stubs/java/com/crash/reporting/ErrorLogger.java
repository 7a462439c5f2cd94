/*
 * Stand-in for the crash-reporting service's error logger (an outside reporting service): it logs
 * each error it is handed instead of sending it.
 */
package com.crash.reporting;

import android.util.Log;

public final class ErrorLogger {

    private static final ErrorLogger INSTANCE = new ErrorLogger();

    public final Reporter reporter = new Reporter();

    private ErrorLogger() {
    }

    public static ErrorLogger getInstance() {
        return INSTANCE;
    }

    public static final class Reporter {
        public void sendError(Throwable error) {
            Log.e("ErrorLogger", "error reported", error);
        }
    }
}
