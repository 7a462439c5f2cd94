/*
 * Drives Widget and its receivers under Robolectric. setUp picks a default zone offset that makes
 * the local time 19:30, has StubServer serve Kp 7 for five UTC days, and calls
 * AppHost.forgetStores. Tests seed today's cache with cache(), create widgets through
 * ShadowAppWidgetManager, and read the drawn icon's resource id with icon(). Broadcasts are
 * followed by idling the main looper, so receivers run before the assertions. Services run only
 * when a test calls AppHost.runServices or builds ActionService from a started intent.
 */
package ru.allavia.magnetology.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;

import ru.allavia.magnetology.AppHost;
import ru.allavia.magnetology.MainActivity;
import ru.allavia.magnetology.R;
import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.data.DailyValuesStore;
import ru.allavia.magnetology.data.DayValues;
import ru.allavia.magnetology.services.ActionService;
import ru.allavia.magnetology.services.BootCompletedBroadcastReceiver;
import ru.allavia.magnetology.services.NetworkStateBroadcastReceiver;
import ru.allavia.magnetology.util.Utils;
import stubserver.ForecastServer;
import stubserver.StubServer;

/** The widget and its receivers; the local time is made 19:30 (three-hour slot 6), the server's Kp is 7 all day. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private TimeZone savedZone;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        // This is the number of minutes past UTC midnight on Utils' clock, from 0 to 1439.
        int utcMinutes = (int) (Utils.currentTimeMillis() / 60000 % 1440);
        // This is the offset that turns now into 19:30 local time. For example, at 02:10 UTC (130
        // minutes) it is 1170 - 130 = 1040, and floorMod keeps the result within 0..1439.
        int offset = Math.floorMod(19 * 60 + 30 - utcMinutes, 1440);
        // Offsets above 12 hours become negative, so 1040 turns into -400, which is written as
        // GMT-06:40. The zone thus stays within -12:00..+12:00.
        offset = offset > 720 ? offset - 1440 : offset;
        // The custom ID has the form GMTshh:mm, which TimeZone.getTimeZone parses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        StubServer.start();
        // All 24 hours are served for UTC yesterday through three days ahead. Whichever local date
        // the offset lands on, the server has that day.
        int[] sevens = new int[24];
        Arrays.fill(sevens, 7);
        for (int day = -1; day <= 3; ++day) {
            ForecastServer.setDay(LocalDate.now(ZoneOffset.UTC).plusDays(day), sevens);
        }
        AppHost.forgetStores();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        // The served days are cleared so the next test's setup starts from none.
        ForecastServer.clearDays();
    }

    @Test
    public void firstWidgetSchedulesHourlyAlarmAndEnablesBootReceiver() {
        // The ENABLED broadcast goes straight to the Widget component. It must schedule a
        // repeating RTC alarm 5 seconds after the start of the current hour, every hour, and
        // enable the boot receiver. DISABLED must undo both.
        toWidget(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(Utils.getStartOfHour() + 5000L, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(BootCompletedBroadcastReceiver.class));

        toWidget(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BootCompletedBroadcastReceiver.class));
    }

    @Test
    public void updateDrawsTheCurrentSlotAndTapOpensMain() {
        // There are eight three-hour values with 8 at index 6. That is the 18:00 to 21:00 slot
        // holding 19:30, so the icon must be widget_kp_8 and, with the slot covered, no service is
        // started.
        cache(1, 1, 1, 1, 1, 1, 8, 1);
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        assertEquals(R.drawable.widget_kp_8, icon(id));
        assertNull(shadowOf(app).getNextStartedService());

        // A click on the container must launch MainActivity.
        widgets.getViewFor(id).findViewById(R.id.Widget_Container).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dayShorterThanTheSlotDrawsNoValueThenSyncsAndRedraws() {
        // With only five values, for slots 0 to 4, slot 6 has none. The widget first draws
        // widget_kp_none and shows the server's 7 only after the services run.
        cache(1, 1, 1, 1, 1);
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        assertEquals(R.drawable.widget_kp_none, icon(id));

        AppHost.runServices();
        assertEquals(R.drawable.widget_kp_7, icon(id));
    }

    @Test
    public void offlineArmsNetworkReceiverThenConnectivitySyncsOnce() {
        // With no active network, creating the widget starts no service and enables
        // NetworkStateBroadcastReceiver instead.
        setNetwork(false);
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(NetworkStateBroadcastReceiver.class));

        setNetwork(true);
        // Once the device is online, a single connectivity broadcast must start exactly one
        // service and disable the receiver again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(NetworkStateBroadcastReceiver.class));
        AppHost.runServices();
        assertEquals(R.drawable.widget_kp_7, icon(id));
    }

    @Test
    public void bootWithWidgetsReschedulesAndUpdates() {
        // A boot with no widgets schedules no alarm. Once a widget exists, the same boot broadcast
        // must schedule the alarm and send an update naming that widget.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        cache(1, 1, 1, 1, 1, 1, 8, 1);
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The last broadcast sent is taken to be the update.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void hourlyAlarmRedrawsWithoutWidgetIds() {
        cache(1, 1, 1, 1, 1, 1, 8, 1);
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        toWidget(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // The cache is rewritten after the widget drew 8, so seeing 3 proves that the alarm's
        // broadcast alone redraws from the cache.
        cache(1, 1, 1, 1, 1, 1, 3, 1);

        // fireAlarm sends the scheduled PendingIntent, and idling the looper lets the receiver
        // handle it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.widget_kp_3, icon(id));
    }

    @Test
    public void failedSyncDoesNotStartAnother() throws Exception {
        String saved = System.getProperty("magnetology.forecast.url");
        try {
            // StubServer.start returns the base URL, and requests are sent under /nothing/ so that
            // the refresh does not get the forecast.
            System.setProperty("magnetology.forecast.url", StubServer.start() + "/nothing/");
            int id = widgets.createWidget(Widget.class, R.layout.widget);
            // With an empty cache the new widget must ask ActionService for CMD_REFRESH_DATA. That
            // intent is then handled by hand on an IntentService built from it.
            Intent refresh = shadowOf(app).getNextStartedService();
            assertEquals(ActionService.CMD_REFRESH_DATA, refresh.getIntExtra(ActionService.PARAM_COMMAND, ActionService.CMD_NONE));
            Robolectric.buildIntentService(ActionService.class, refresh).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            // After the failed refresh, no further service may be started and the icon stays
            // widget_kp_none.
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(R.drawable.widget_kp_none, icon(id));
        } finally {
            System.setProperty("magnetology.forecast.url", saved);
        }
    }

    private void toWidget(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, Widget.class)));
        // Idling the main looper runs the broadcast's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int state(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    private int icon(int id) {
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget_icon);
        // The icon is compared by the resource id the shadow recorded when the drawable was
        // created.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Today's three-hour values in the local cache. */
    private void cache(int... values) {
        DayValues day = new DayValues();
        for (int value : values) {
            day.addHourlyValue(value);
            // The max tracks the largest value so far, so cache(1, 1, 1, 1, 1, 1, 8, 1) stores max
            // 8.
            day.setMaxValue(Math.max(day.getMaxValue(), value));
        }
        DailyValues dailyValues = new DailyValues();
        // The day is keyed by the local start of day in seconds and the offset in hours, both
        // taken from the zone set in setUp.
        dailyValues.putValues(Utils.getStartOfDaySeconds(), day);
        DailyValuesStore.getInstance(app).saveDailyValues(Utils.getTimeZoneOffsetHours(), dailyValues);
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and a connected Wi-Fi NetworkInfo
        // makes it look online.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
