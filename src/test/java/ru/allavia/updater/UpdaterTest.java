/*
 * Tests the UpdateChecker singleton against UpdateServer, which StubServer hosts. Publishing build
 * 2 with its alert fields makes UpdateDialogFragment appear, and its positive button opens a store
 * link. Replies without a usable update, or with a server error, only reach the listener. setUp
 * registers a listener that records each result in replies. tearDown removes the listener and
 * resets the published build, the server status and the Play services status. Results arrive
 * asynchronously, so helpers sleep and idle the main looper in bounded loops until a reply or a
 * dialog appears.
 */
package ru.allavia.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.allavia.magnetology.MainActivity;
import stubserver.StubServer;
import stubserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String APP = "ru.allavia.magnetology";

    /**
     * Listener results, in order of arrival: "success" or the failure message.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        UpdateChecker.getInstance().setListener(new UpdateCallback() {
            public void onSuccess() {
                replies.add("success");
            }

            public void onFailure(String message) {
                replies.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        UpdateChecker.getInstance().setListener(null);
        // Republishing build 1 with no other fields and server status 0 lets the next test start
        // with no update. The listener-only test relies on this for its first, publish-free check.
        UpdateServer.publish(APP, 1, null, null, null, null, null);
        UpdateServer.setDownStatus(0);
        // 0 is ConnectionResult.SUCCESS, meaning Play services are available. The second test sets
        // 1, which marks them missing.
        GooglePlayServicesUtil.setStatusForTest(0);
    }

    @Test
    public void startShowsUpdateDialogWhoseButtonOpensMarketLink() {
        // The published build names another package, ru.allavia.magnetology.pro, and the market
        // link must point to it.
        UpdateServer.publish(APP, 2, "ru.allavia.magnetology.pro", "New version", "Please update", "Update", "Later");
        // Setting up MainActivity alone must trigger the update check.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = awaitDialog(activity);
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=ru.allavia.magnetology.pro", view.getDataString());
    }

    @Test
    public void withoutPlayServicesWebLinkOfOwnPackageAndWithoutCancelBackFinishes() {
        // This build has no target package, message or negative label, and Play services are
        // reported missing.
        UpdateServer.publish(APP, 2, null, "New version", null, "Update", null);
        GooglePlayServicesUtil.setStatusForTest(1);
        Activity activity = Robolectric.setupActivity(Activity.class);
        UpdateChecker.getInstance().checkForUpdate(activity, activity.getFragmentManager());

        AlertDialog dialog = awaitDialog(activity);
        // A back key-down leaves the dialog showing. The key-up, with no cancel button present,
        // must finish the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without Play services the link is the web store page. With no package published, it
        // names the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + APP,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void repliesWithoutUpdateOrWithErrorShowNothingAndReachListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Up to date; an update whose alert is missing; the server down.
        check(activity);
        UpdateServer.publish(APP, 2, null, null, null, null, null);
        check(activity);
        UpdateServer.setDownStatus(503);
        check(activity);

        // The failures reach the listener as these messages, and no dialog fragment is added for
        // any of them.
        assertEquals(List.of("success", "response_error", "con_failed"), replies);
        assertNull(activity.getFragmentManager().findFragmentByTag("UpdateDialogFragment"));
    }

    @Test
    public void executeGetMapsStatusToResponseCode() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", APP);
        params.put("app_build", "1");
        UpdateServer.publish(APP, 2, null, null, null, null, null);
        // executeGet is called directly with params as the query. A published build above
        // app_build 1 gives OK and an update object.
        JSONObject ok = UpdateChecker.executeGet("/update", null, params);
        assertEquals("OK", ok.getString("response_code"));
        assertTrue(ok.has("update"));

        params.put("app_build", "x");
        // A non-numeric app_build and an unknown path each map to their own response_code instead
        // of throwing.
        assertEquals("bad_app_build", UpdateChecker.executeGet("/update", null, params).getString("response_code"));
        assertEquals("url_not_found", UpdateChecker.executeGet("/missing", null, null).getString("response_code"));
    }

    private void check(Activity activity) {
        int before = replies.size();
        UpdateChecker.getInstance().checkForUpdate(activity, activity.getFragmentManager());
        // The loop waits for one more reply for up to 500 rounds of 20 ms, about 10 seconds. It
        // returns quietly on timeout, which leaves the replies assertion to fail.
        for (int i = 0; i < 500 && replies.size() == before; i++) {
            idleAfter(20);
        }
    }

    /**
     * This is the same bounded wait, polling for the tagged fragment until its dialog exists, and
     * it throws after about 10 seconds.
     */
    private static AlertDialog awaitDialog(Activity activity) {
        for (int i = 0; i < 500; i++) {
            idleAfter(20);
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("UpdateDialogFragment");
            if (fragment != null && fragment.getDialog() != null) {
                return (AlertDialog) fragment.getDialog();
            }
        }
        throw new AssertionError("no update dialog");
    }

    private static void idleAfter(long ms) {
        try {
            // Sleeping gives background work time to post to the main looper, and idle then runs
            // what was posted.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
