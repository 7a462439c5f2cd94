/*
 * Stand-in for the AdColony SDK's AdColony class, with the member names that the app's providers call.
 * configure loads the zone's ad: the answer comes later on the main looper, the zone's status becomes
 * "active" (or "off" when a test has set noFillForTest) and the availability listeners are told. Playing
 * an ad shows a plain placeholder and uses the zone's ad up ("loading"); when the placeholder is dismissed
 * a rewarded (V4VC) ad's reward goes to the V4VC listeners, the attempt is finished and the zone loads its
 * next ad. Zones never configured have the status "unknown".
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdPlaceholder;

public final class AdColony {

    public static boolean noFillForTest = false;

    private static Activity activity;
    private static final Map<String, String> zoneStatus = new HashMap<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
        AdColony.activity = activity;
        load(zoneId);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (!availabilityListeners.contains(listener)) {
            availabilityListeners.add(listener);
        }
    }

    /** Adds a V4VC (reward) listener. */
    public static void addV4VCListener(AdColonyV4VCListener listener) {
        if (!v4vcListeners.contains(listener)) {
            v4vcListeners.add(listener);
        }
    }

    /** Called by the providers once their listeners are added; the stand-in has nothing to do then. */
    public static void e() {
    }

    /** Ads are shown over the activity last resumed. */
    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    /** Nothing plays in the background, so there is nothing to pause. */
    public static void pause() {
    }

    public static String statusForZone(String zoneId) {
        String status = zoneStatus.get(zoneId);
        return status != null ? status : "unknown";
    }

    private static void load(final String zoneId) {
        zoneStatus.put(zoneId, "loading");
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                boolean available = !noFillForTest;
                zoneStatus.put(zoneId, available ? "active" : "off");
                for (AdColonyAdAvailabilityListener listener : new ArrayList<>(availabilityListeners)) {
                    listener.onAdColonyAdAvailabilityChange(available, zoneId);
                }
            }
        });
    }

    static void play(final AdColonyAd ad, final boolean rewarded) {
        zoneStatus.put(ad.zoneId, "loading");
        AdPlaceholder.show(activity, "AdColony", 0xFFEF6C00, null, new Runnable() {
            @Override
            public void run() {
                if (rewarded) {
                    for (AdColonyV4VCListener listener : new ArrayList<>(v4vcListeners)) {
                        listener.onAdColonyV4VCReward(new AdColonyV4VCReward());
                    }
                }
                ad.listener.onAdColonyAdAttemptFinished(ad);
                load(ad.zoneId);
            }
        });
        ad.listener.onAdColonyAdStarted(ad);
    }
}
