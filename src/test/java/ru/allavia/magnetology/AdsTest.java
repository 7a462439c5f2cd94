/*
 * Checks how MainActivity handles ads under Robolectric. Ad settings fetched at startup are stored
 * in AppPreferences, and a server error leaves the stored values alone. The AdMob and AdToApp
 * containers show on a cycle of resumes set by their rates. Closing an interstitial changes the
 * skip counters and offers to turn ads off. Each test starts StubServer and drives the activity
 * with setup, pause and resume, and AppHost.runServices handles the services the app started.
 */
package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.galnelix.adlisteners.InterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.allavia.magnetology.util.AppPreferences;
import stubserver.AdSettingsServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Robolectric application, used for every AppPreferences read and write.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // AdSettingsServer keeps static settings, so they go back to rates 1 and 3 with type
        // "interstitial" and cannot leak into the next test.
        AdSettingsServer.setSettings(1, 3, "interstitial");
        // Undoes the 503 set by errorReplyToAdSettingsKeepsStoredSettings so later tests get
        // normal replies.
        AdSettingsServer.setDownStatus(0);
    }

    @Test
    public void startLoadsAdSettings() {
        // The server settings must be set before the activity is built, because the fetch starts
        // during setup.
        AdSettingsServer.setSettings(2, 5, "video");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without this, the service intents started during setup are never handled and the
        // preferences keep their earlier values.
        AppHost.runServices();

        assertEquals(2, AppPreferences.getAdAdmobRate(app));
        assertEquals(5, AppPreferences.getAdToAppRate(app));
        assertEquals("video", AppPreferences.getAdToAppType(app));
    }

    @Test
    public void errorReplyToAdSettingsKeepsStoredSettings() {
        // These stored values (4, 2, "image") must survive the failed fetch below.
        setRates(4, 2);
        AppPreferences.setAdToAppType(app, "image");
        AdSettingsServer.setDownStatus(503);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runServices();

        assertEquals(4, AppPreferences.getAdAdmobRate(app));
        assertEquals(2, AppPreferences.getAdToAppRate(app));
        assertEquals("image", AppPreferences.getAdToAppType(app));
    }

    @Test
    public void adsShowOnEveryNthResumeAndRateZeroHides() {
        // Worked example with rates 3 and 0: the setup shows "VG", and the three resumes show
        // "GG", "GG" and "VG". AdMob is visible on the first and fourth showings, and AdToApp at
        // rate 0 never shows.
        setRates(3, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Starts with the state after setup, then appends one space-separated pair per resume.
        StringBuilder seen = new StringBuilder(shown(controller.get()));
        for (int i = 0; i < 3; i++) {
            seen.append(' ').append(shown(controller.pause().resume().get()));
        }
        // AdMob first, AdToApp second.
        assertEquals("VG GG GG VG", seen.toString());

        // The rates change on the same activity, and the next resume reads them: AdMob at 0 hides
        // and AdToApp shows at once.
        setRates(0, 3);
        assertEquals("GV", shown(controller.pause().resume().get()));
    }

    @Test
    public void interstitialClosedMovesSkipsAndAsksToTurnAdsOff() {
        setRates(3, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Simulates an AdMob interstitial of type "image" closing; the looper idle runs the work
        // it posts on the main thread.
        InterstitialListener.notifyInterstitialClosed("image", "AdMob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AppPreferences.getAdToAppSkips(app));
        assertEquals(0, AppPreferences.getAdAdmobSkips(app));

        String tag = AdDisableDialog.class.getName();
        // The fragment is looked up by its class-name tag and must be a DialogFragment holding an
        // AlertDialog; if it is missing, the cast chain throws and the test fails.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals(activity.getString(R.string.pref_header_ad), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.turn_off_ad_question), shadowOf(dialog).getMessage().toString());
        // Declining must remove the dialog, start no purchase screen and leave ads enabled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(AppPreferences.isAdDisabled(app));

        // The resume on return from the interstitial does not count: AdMob stays, AdToApp skips.
        assertEquals("VG", shown(controller.pause().resume().get()));
        assertEquals(1, AppPreferences.getAdToAppSkips(app));
        assertEquals(1, AppPreferences.getAdAdmobSkips(app));
    }

    /**
     * Writes both rates straight into preferences; the activity sees them on its next resume.
     */
    private void setRates(int adMobRate, int adToAppRate) {
        AppPreferences.setAdAdmobRate(app, adMobRate);
        AppPreferences.setAdToAppRate(app, adToAppRate);
    }

    /** "V" or "G" for the AdMob container, then the AdToApp one. */
    static String shown(MainActivity activity) {
        // Two characters: the AdMob container first, then AdToApp, each "V" if visible and
        // otherwise "G".
        return (activity.findViewById(R.id.adMobContainer).getVisibility() == View.VISIBLE ? "V" : "G")
                + (activity.findViewById(R.id.adToAppContainer).getVisibility() == View.VISIBLE ? "V" : "G");
    }
}
