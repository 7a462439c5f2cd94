/*
 * Tests push notifications. On resume MainActivity gets a token through GcmRegistrar and registers
 * it with NotificationServer, along with the time zone offset, language and Kp level, and turning
 * notifications off removes that registration. A RECEIVE broadcast either posts notification 123
 * or, for data_changed, refreshes the screen and widgets. serverKp fills ForecastServer with one
 * flat level, so the Kp shown equals that level.
 */
package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Locale;

import ru.allavia.magnetology.services.ActionService;
import ru.allavia.magnetology.util.GcmRegistrar;
import ru.allavia.magnetology.util.Utils;
import ru.allavia.magnetology.widget.Widget;
import stubserver.ForecastServer;
import stubserver.NotificationServer;
import stubserver.StubServer;

/** Push registration through MainActivity and ActionService against the stand-in server, and received pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Level 2 is served before anything starts, so the first fetch shows 2.
        serverKp(2);
        // Clears the store's kept context, since each test has a new application.
        AppHost.forgetStores();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        // ForecastServer days are static and would leak into other tests.
        ForecastServer.clearDays();
    }

    @Test
    public void resumeRegistersTokenOnceWithKpLevel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runServices();
        String token = GcmRegistrar.getRegistrationId(app);
        assertFalse(token.isEmpty());
        JSONObject held = NotificationServer.registration(token);
        assertEquals(Utils.getTimeZoneOffsetHours(), held.getInt("tz_hours_offset"));
        assertEquals(Locale.getDefault().getLanguage(), held.getString("lang_code"));
        // 4 is the default notifications_kp level.
        assertEquals(4, registeredKp(token));

        // the same token again: nothing is sent, the server keeps level 4
        prefs.edit().putString("notifications_kp", "7").commit();
        controller.pause().resume();
        AppHost.runServices();
        assertEquals(4, registeredKp(token));
    }

    @Test
    public void notificationsOffUnregistersTheKeptToken() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runServices();
        String token = GcmRegistrar.getRegistrationId(app);

        prefs.edit().putBoolean("notifications_enabled", false).commit();
        // A second activity starts with notifications disabled, which must remove the kept token
        // from the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runServices();
        assertNull(NotificationServer.registration(token));
        // registeredKp returns -1 once the server no longer holds the token.
        assertEquals(-1, registeredKp(token));
    }

    @Test
    public void titledPushPostsNotificationOpeningMain() {
        Notification notification = push("title", "Storm tomorrow");
        // The title is the app name; the pushed value becomes the text, and tapping the
        // notification opens MainActivity.
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Storm tomorrow", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void notificationSoundRule() {
        // With no sound set, the default notification sound is used; an empty string means
        // silence, and any other string is parsed as the sound's URI.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, push("title", "a").sound);
        prefs.edit().putString("notification_sound", "").commit();
        assertNull(push("title", "b").sound);
        prefs.edit().putString("notification_sound", "content://media/internal/audio/media/7").commit();
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), push("title", "c").sound);
    }

    @Test
    public void dataChangedPushRefreshesScreenAndWidgets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget);
        // The widget is created after the first fetch, so services run again for its update.
        AppHost.runServices();
        assertEquals("2", ((TextView) activity.findViewById(R.id.Main_KpValueTextView)).getText().toString());

        serverKp(9);
        // A data_changed push must fetch level 9 and update both the Kp text and the widget icon.
        push("data_changed", "TRUE");
        AppHost.runServices();
        assertEquals("9", ((TextView) activity.findViewById(R.id.Main_KpValueTextView)).getText().toString());
        ImageView icon = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_icon);
        assertEquals(R.drawable.widget_kp_9, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The push service delivers a message; returns the notification shown, if any. */
    private Notification push(String key, String value) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra(key, value);
        // The app's receiver handles the broadcast on the main looper, which the idle call drains.
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 123 is the one checked; null means no notification was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    /** CMD_LOAD_NOTIFICATION_KPI: the level that the server holds for the token. */
    private int registeredKp(String token) {
        // MIN_VALUE stays if the callback never runs, so an unanswered request shows up as a
        // failed comparison.
        int[] kp = {Integer.MIN_VALUE};
        Intent intent = ActionService.createIntentWithCallback(app,
                (code, data) -> kp[0] = data.getInt(ActionService.EXTRA_ACTION_RESULT_DATA));
        intent.putExtra(ActionService.PARAM_COMMAND, ActionService.CMD_LOAD_NOTIFICATION_KPI);
        intent.putExtra(ActionService.PARAM_NOTIFICATION_TOKEN, token);
        // Started like any service request, then handled by runServices, which also runs the
        // callback.
        app.startService(intent);
        AppHost.runServices();
        return kp[0];
    }

    private static void serverKp(int kp) {
        int[] hourly = new int[24];
        Arrays.fill(hourly, kp);
        // Fills five days, from yesterday to three days ahead in UTC, with the same level for
        // every hour.
        for (int day = -1; day <= 3; ++day) {
            ForecastServer.setDay(LocalDate.now(ZoneOffset.UTC).plusDays(day), hourly);
        }
    }
}
