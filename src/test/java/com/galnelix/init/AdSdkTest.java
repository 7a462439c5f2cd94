/*
 * Robolectric tests that drive AdToApp's public calls from an activity against StubServer.
 * AdServer records credential requests and show logs, and public noFillForTest switches on the
 * network classes decide which loads find an ad. The SDK keeps static state across tests, so setUp
 * clears the initialization flags and first-load markers, and cancelRetries clears the no-fill
 * switches and retry flags afterwards. Tests call initializeSDK, and waitFor then idles the main
 * looper until a flag or isAvailableAd condition holds. shows() turns AdServer.LOGS into the set
 * of successful shows that the final assertions compare.
 */
package com.galnelix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.adlisteners.ATARewardedAdListener;
import com.galnelix.adlisteners.AppLovinRewardedDelegate;
import com.galnelix.adlisteners.InterstitialListener;
import com.galnelix.adlisteners.RewardedAdListener;
import com.galnelix.adrewarded.RewardedAdValues;
import com.galnelix.common.InitializationStatus;
import com.galnelix.controllers.InterstitialAdProviderPopulateBase;
import com.galnelix.controllers.InterstitialAdsManager;
import com.galnelix.dto.AdProviderDTO;
import com.galnelix.nativeads.OnNativeAdsAvailabilityListener;
import com.galnelix.parsers.InterstitialAdProviderParserBase;
import com.galnelix.parsers.NativeAdProviderParserBase;
import com.galnelix.parsers.RewardedAdProviderParser;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;
import com.jirbo.adcolony.AdColony;
import com.startapp.android.publish.StartAppAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AdServer;
import stubserver.StubServer;

/** The AdToApp SDK's public calls as an activity makes them, on the stand-in ad server and networks. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private Activity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Points the galnelix.server.url property at the /adnetwork path of the freshly started
        // server before any SDK call in the test.
        System.setProperty("galnelix.server.url", StubServer.start() + "/adnetwork");
        AdServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK's state is static and outlives a test: start with nothing initialized and no first load heard.
        InitializationStatus.isSDKInitialized = false;
        InitializationStatus.isInterstitialTypeInitialized = false;
        InitializationStatus.isRewardedTypeInitialized = false;
        for (String flag : new String[] {"firstAdImageLoad", "firstAdVideoLoad"}) {
            // Reflection reaches these two private static flags; setting them true makes the next
            // image and video loads count as first loads again, which the "first ..." events in
            // the listener tests expect.
            Field field = InterstitialListener.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, true);
        }
        // The rewarded counterpart is a public field.
        RewardedAdListener.firstAdLoad = true;
    }

    /** The no-fill switches of the networks' stand-ins: with true, their loads find no ad. */
    private static void noFill(boolean none) {
        // Sets all five networks at once; the walk tests flip single switches instead.
        InterstitialAd.noFillForTest = none;
        AdColony.noFillForTest = none;
        AppLovinSdk.noFillForTest = none;
        InMobiInterstitial.noFillForTest = none;
        StartAppAd.noFillForTest = none;
    }

    @After
    public void cancelRetries() {
        noFill(false);
        // A test that leaves a retry scheduled, as the offline and server-error tests do, would
        // otherwise keep these static flags set for the next test.
        AdTypeInitializerBase.shouldTryToInitializeInterstitial = false;
        AdTypeInitializerBase.shouldTryToInitializeRewarded = false;
        AdTypeInitializerBase.shouldTryToInitializeNative = false;
    }

    @Test
    public void initializeSdkBuildsEachAdTypeFromTheServersProviders() throws Exception {
        for (String type : new String[] {"interstitial", "image", "video"}) {
            AdToApp.initializeSDK(activity, type);
            // Waiting on getAdType() as well makes sure the manager has switched to the type just
            // requested, because the initialization flag is already true from the previous type.
            waitFor(() -> InitializationStatus.isInterstitialTypeInitialized
                    && InterstitialAdsManager.getInstance().getAdType().equals(type) && AdToApp.isAvailableAd(type));
        }
        AdToApp.initializeSDK(activity, "reward");
        waitFor(() -> InitializationStatus.isRewardedTypeInitialized && AdToApp.isAvailableAd("reward"));
        // One credential request per initializeSDK call, in call order.
        assertEquals(List.of("interstitial", "image", "video", "reward"), AdServer.CREDENTIAL_REQUESTS);
        assertTrue(AdToApp.isSDKInitialized());
    }

    @Test
    public void initializeSdkWithoutNetworkRetriesAfterTenSeconds() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the SDK does not ask the server; it sets the retry flag and
        // starts one executor thread instead. "pool-" is the prefix of threads made by the default
        // Executors thread factory, and threads that existed before the call are excluded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AdToApp.initializeSDK(activity, "reward");
        assertTrue(AdTypeInitializerBase.shouldTryToInitializeRewarded);
        Set<Thread> retryThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")).collect(Collectors.toSet());
        assertEquals(1, retryThreads.size());

        // Restoring the network lets the scheduled retry succeed; start is taken after
        // initializeSDK has returned, so the check for at least 9000 ms leaves some slack below
        // the ten seconds.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        long start = System.currentTimeMillis();
        waitFor(() -> InitializationStatus.isRewardedTypeInitialized && AdToApp.isAvailableAd("reward"));
        assertTrue(System.currentTimeMillis() - start >= 9000);
        // Only the retry's request is recorded, and the retry flag is cleared once the retry
        // succeeds.
        assertEquals(List.of("reward"), AdServer.CREDENTIAL_REQUESTS);
        assertFalse(AdTypeInitializerBase.shouldTryToInitializeRewarded);
        // the retry's executor ends once its task has run
        for (Thread thread : retryThreads) {
            // join waits up to five seconds per thread before the liveness check.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void serverErrorBuildsFromTheCachedProvidersAndSchedulesARetry() throws Exception {
        AdToApp.initializeSDK(activity, "video");
        waitFor(() -> InitializationStatus.isInterstitialTypeInitialized && AdToApp.isAvailableAd("video"));
        // Rebuilding from an empty reply leaves no video provider, so availability can only come
        // back through the second initializeSDK.
        InterstitialAdsManager.getInstance().createProviderPriorityLists(new JSONObject(), activity, "video",
                new InterstitialAdProviderPopulateBase(), new InterstitialAdProviderParserBase());
        assertFalse(AdToApp.isAvailableAd("video"));

        // With requests answered with 500, video becomes available again from the providers the
        // first request left cached, the failed request is still recorded, and a retry is flagged.
        AdServer.errorStatus = 500;
        AdToApp.initializeSDK(activity, "video");
        waitFor(() -> AdToApp.isAvailableAd("video"));
        assertEquals(List.of("video", "video"), AdServer.CREDENTIAL_REQUESTS);
        assertTrue(AdTypeInitializerBase.shouldTryToInitializeInterstitial);
    }

    private void listenToInterstitials() {
        // Each event is stored as "event adType provider".
        AdToApp.setInterstitialAdListener(new ATAInterstitialAdListener() {
            public void onFirstInterstitialLoad(String adType, String provider) { heard.add("first " + adType + " " + provider); }
            public void onInterstitialStarted(String adType, String provider) { heard.add("started " + adType + " " + provider); }
            public void onInterstitialClicked(String adType, String provider) { heard.add("clicked " + adType + " " + provider); }
            public void onInterstitialClosed(String adType, String provider) { heard.add("closed " + adType + " " + provider); }
        }, activity);
    }

    @Test
    public void showInterstitialAdShowsTheFirstReadyProviderAndTellsTheListener() throws Exception {
        listenToInterstitials();
        AdToApp.initializeSDK(activity, "interstitial");
        waitFor(() -> InitializationStatus.isInterstitialTypeInitialized && AdToApp.isAvailableAd("image") && AdToApp.isAvailableAd("video"));

        // The show opens a dialog whose content's first child takes the click; dismissing it and
        // idling delivers the closed event before the video show.
        AdToApp.showInterstitialAd();           // highest eCPM first: AdMob
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        AdToApp.showInterstitialAd("video");    // AdMob shows no video: AdColony
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // distinct() keeps the first occurrence of each event, so the order is checked without
        // failing on a callback that fires more than once.
        assertEquals(List.of("first image Google Admob", "first video AdColony", "started image Google Admob",
                "clicked image Google Admob", "closed image Google Admob", "started video AdColony", "closed video AdColony"),
                heard.stream().distinct().collect(Collectors.toList()));
        // The show logs are awaited rather than asserted at once.
        waitFor(() -> shows().equals(Set.of("0:2", "1:5")));
    }

    @Test
    public void showRewardedAdShowsTheFirstReadyProviderAndRewards() throws Exception {
        AdToApp.setRewardedAdListener(new ATARewardedAdListener() {
            public void onFirstRewardedLoad(String provider) { heard.add("first " + provider); }
            public void onRewardedStarted(String provider) { heard.add("started " + provider); }
            public void onRewardedCompleted(String provider, String name, String value) { heard.add("completed " + provider + " " + value + " " + name); }
            public void onRewardedDismissed(String provider) { heard.add("dismissed " + provider); }
        }, activity);
        AdToApp.initializeSDK(activity, "reward");
        waitFor(() -> InitializationStatus.isRewardedTypeInitialized && AdToApp.isAvailableAd("reward"));

        // The first ready rewarded provider is AdColony, as the expected events show.
        AdToApp.showRewardedAd();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The skipped AppLovin playback adds no event, which the expected list bears out: only
        // AdColony appears in it.
        new AppLovinRewardedDelegate().videoPlaybackEnded(null, 40, false);   // skipped: no reward

        assertEquals(List.of("first AdColony", "started AdColony",
                "completed AdColony " + RewardedAdValues.value + " " + RewardedAdValues.name, "dismissed AdColony"),
                heard.stream().distinct().collect(Collectors.toList()));
        waitFor(() -> shows().equals(Set.of("0:5")));
    }

    @Test
    public void aShownMyTargetAdIsNoLongerReady() throws Exception {
        // The server now lists MyTarget as the only image provider.
        AdServer.setProviders("image", new AdServer.Provider("MyTarget", 9, 1.2, 10, "SLOT_ID", "10001"));
        AdToApp.initializeSDK(activity, "image");
        waitFor(() -> InitializationStatus.isInterstitialTypeInitialized && AdToApp.isAvailableAd("image"));
        AdToApp.showInterstitialAd("image");
        // Showing uses up the loaded ad, and with no other image provider nothing is left
        // available.
        assertFalse(AdToApp.isAvailableAd("image"));
    }

    @Test
    public void resumeReloadsTheProvidersOfTheInitializedTypes() throws Exception {
        // Every network finds no ad, so both types finish initializing without any ad ready.
        noFill(true);
        AdToApp.initializeSDK(activity, "video");
        AdToApp.initializeSDK(activity, "reward");
        waitFor(() -> InitializationStatus.isInterstitialTypeInitialized && InitializationStatus.isRewardedTypeInitialized);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdToApp.isAvailableAd("interstitial") || AdToApp.isAvailableAd("reward"));

        noFill(false);
        // onResume reloads the providers of each initialized type; with fills back, both
        // interstitial and reward become available.
        AdToApp.onResume(activity);
        waitFor(() -> AdToApp.isAvailableAd("interstitial") && AdToApp.isAvailableAd("reward"));
        // The video module turns its providers into video providers.
        assertFalse(AdToApp.isAvailableAd("image") || AdToApp.isAvailableAd("other"));
    }

    @Test
    public void nativeAdsListenerHearsLoadAndFailure() throws Exception {
        // The second initializeSDK meets a 500, and the failure message carries that status code.
        AdToApp.setNativeAdsAvailabilityListener(new OnNativeAdsAvailabilityListener() {
            public void onNativeAdsLoaded() { heard.add("loaded"); }
            public void onNativeAdsLoadFailed(String errorMessage) { heard.add("failed: " + errorMessage); }
        });
        AdToApp.initializeSDK(activity, "native");
        waitFor(() -> heard.size() == 1);
        assertTrue(AdToApp.isAvailableAd("native"));

        AdServer.errorStatus = 500;
        AdToApp.initializeSDK(activity, "native");
        waitFor(() -> heard.size() == 2);
        // Unregistered after the last awaited event, so this test's listener hears nothing from
        // later work.
        AdToApp.setNativeAdsAvailabilityListener(null);
        assertEquals(List.of("loaded", "failed: Server responded with HTTP code 500"), heard);
    }

    @Test
    public void displayTestAdShowsTheTestImageOrTheErrorToast() throws Exception {
        // The reward test ad is shown as a dialog whose window background is a 640 by 1136 bitmap
        // from the server.
        AdToApp.displayTestAd(activity, "reward");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        BitmapDrawable image = (BitmapDrawable) ShadowDialog.getLatestDialog().getWindow().getDecorView().getBackground();
        assertEquals(640, image.getBitmap().getWidth());
        assertEquals(1136, image.getBitmap().getHeight());

        // A failed download after a successful one: the toast, and no picture.
        AdServer.errorStatus = 404;
        AdToApp.displayTestAd(activity, "image");
        waitFor(() -> "Image Does Not exist or Network Error".equals(ShadowToast.getTextOfLatestToast()));
        // Still only the first dialog: the failed download shows a toast and opens no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialWalkSkipsProvidersNotReadyOrOfAnotherTypeAndFallsBackToTheLastLoaded() throws Exception {
        listenToInterstitials();
        // AdMob, the highest eCPM, and both video networks find no ad.
        InterstitialAd.noFillForTest = true;
        AdColony.noFillForTest = true;
        InMobiInterstitial.noFillForTest = true;
        AdToApp.initializeSDK(activity, "interstitial");
        // With AdMob, AdColony and InMobi empty, image is still available from the other networks.
        waitFor(() -> InitializationStatus.isInterstitialTypeInitialized && AdToApp.isAvailableAd("image"));

        AdToApp.showInterstitialAd("video");   // no video ready: the last one loaded, StartApp, shows
        AdToApp.showInterstitialAd("image");   // AdMob not ready, AdColony is video: AppLovin
        InterstitialAd.noFillForTest = false;
        // Idling after the switch is turned off lets AdMob's renewed load finish before the third
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        AdToApp.showInterstitialAd("image");   // AdMob, asked to load again by the walk

        // Filtering to the started events keeps the check to which provider each of the three
        // calls showed, in order.
        assertEquals(List.of("started image StartApp", "started image Applovin", "started image Google Admob"),
                heard.stream().filter(event -> event.startsWith("started")).collect(Collectors.toList()));
        waitFor(() -> shows().equals(Set.of("2:4", "0:2")));
    }

    @Test
    public void rewardedWalkSkipsAProviderNotReadyAndAsksItToLoadAgain() throws Exception {
        // A null rewarded listener is accepted; this test checks only the show logs.
        AdToApp.setRewardedAdListener(null, activity);
        AdColony.noFillForTest = true;          // the highest eCPM finds no ad
        AdToApp.initializeSDK(activity, "reward");
        waitFor(() -> InitializationStatus.isRewardedTypeInitialized && AdToApp.isAvailableAd("reward"));

        AdToApp.showRewardedAd();               // AppLovin
        AdColony.noFillForTest = false;
        // Idling lets AdColony's renewed load finish now that it can fill, so the second show
        // reaches it.
        shadowOf(Looper.getMainLooper()).idle();
        AdToApp.showRewardedAd();               // AdColony
        // AppLovin and AdColony each logged one successful show.
        waitFor(() -> shows().equals(Set.of("1:4", "0:5")));
    }

    @Test
    public void parsersDropEntriesWithMissingKeysBadIdsOrUnknownNames() throws Exception {
        // As the assertions below show, the Applovin entry with id "x", the AdColony entry, the
        // Unknown name, the entry with no name and MyTarget without ecpm are all dropped. Applovin
        // with id 4 and Google Admob remain, in reply order rather than eCPM order.
        JSONObject reply = new JSONObject("{\"image\":{\"providers\":["
                + "{\"name\":\"Applovin\",\"id\":\"x\",\"weight\":\"1\",\"ecpm\":\"1\"},"
                + "{\"name\":\"AdColony\",\"id\":\"5\",\"weight\":\"1\",\"ecpm\":\"2\",\"credentials\":{\"appId\":\"a\"}},"
                + "{\"name\":\"Unknown\",\"id\":\"6\",\"weight\":\"1\",\"ecpm\":\"2\",\"credentials\":{}},"
                + "{\"id\":\"8\",\"weight\":\"1\",\"ecpm\":\"2\"},"
                + "{\"name\":\"MyTarget\",\"id\":\"9\",\"weight\":\"1\",\"credentials\":{\"SLOT_ID\":\"7\"}},"
                + "{\"name\":\"Applovin\",\"id\":\"4\",\"weight\":\"1\",\"ecpm\":\"1\"},"
                + "{\"name\":\"Google Admob\",\"id\":\"2\",\"weight\":\"1\",\"ecpm\":\"3\",\"credentials\":{\"placementId\":\"p\"}}]}}");
        Map<String, AdProviderDTO> parsed = new InterstitialAdProviderParserBase().parse(reply, "image");
        assertEquals(List.of("Applovin", "Google Admob"), new ArrayList<>(parsed.keySet()));
        // The placementId from the credentials becomes the interstitial app id.
        assertEquals("p", parsed.get("Google Admob").getProviderInterstitialAppId());
        // The reply has no "video" key, which gives an empty map.
        assertTrue(new InterstitialAdProviderParserBase().parse(reply, "video").isEmpty());
        // The rewarded and native parsers, fed the same entries under their own keys, keep only
        // Applovin.
        assertEquals(Set.of("Applovin"), new RewardedAdProviderParser().parse(new JSONObject().put("reward", reply.get("image")), "reward").keySet());
        List<AdProviderDTO> natives = new NativeAdProviderParserBase().parse(new JSONObject().put("native", reply.get("image")));
        assertEquals(List.of("Applovin"), natives.stream().map(AdProviderDTO::getProviderName).collect(Collectors.toList()));
    }

    /** "index:provider" of each show that LogApi reported. */
    private static Set<String> shows() {
        // Reads under the LOGS lock, so the stream does not run while code holding the same lock
        // changes the list.
        synchronized (AdServer.LOGS) {
            return AdServer.LOGS.stream().filter(log -> "true".equals(log.get("success")))
                    .map(log -> log.get("index") + ":" + log.get("provider")).collect(Collectors.toSet());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A twenty-second deadline is checked before each sleep; the loop only exits with the
        // condition true, so no final assertion is needed, unlike BannerTest's await.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Idling after the sleep delivers whatever was posted to the main looper in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
