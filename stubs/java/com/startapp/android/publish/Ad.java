/*
 * Stand-in for the StartApp SDK's Ad: what the listeners get, with the reason of the last failed load
 * (getErrorMessage) and of the last show that displayed nothing (getNotDisplayedReason).
 */
package com.startapp.android.publish;

public abstract class Ad {

    String errorMessage;
    String notDisplayedReason;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNotDisplayedReason() {
        return notDisplayedReason;
    }
}
