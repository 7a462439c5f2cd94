/*
 * Stand-in for Crashlytics, the crash-reporting kit that Fabric starts (an outside reporting
 * service): it does nothing but exist.
 */
package com.crashlytics.android;

public class Crashlytics {
}
