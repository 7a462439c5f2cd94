/*
 * Tests the main screen through MainActivity and ActionService. It covers showing cached days,
 * fetching from ForecastServer, the error and no-network states, the day dialog, the share text,
 * the About screen, pruning old rows and the graph rules. setUp sets the default zone to UTC,
 * starts StubServer and serves three days whose hourly maxima are 5, 6 and 3. It also clears the
 * DailyValuesStore singleton, because each test gets a new application. Tests either cache days
 * directly with the network off, or turn it on and let start() run the fetch.
 */
package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.allavia.magnetology.data.DailyKpTable;
import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.data.DailyValuesStore;
import ru.allavia.magnetology.data.DatabaseHelper;
import ru.allavia.magnetology.data.DayValues;
import ru.allavia.magnetology.graph.Graph;
import ru.allavia.magnetology.graph.GraphPoint;
import ru.allavia.magnetology.services.ActionService;
import ru.allavia.magnetology.util.Utils;
import ru.allavia.magnetology.widget.Widget;
import stubserver.ForecastServer;
import stubserver.StubServer;

/** What the main screen does through MainActivity and ActionService against the stand-in forecast server (UTC). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The default time zone is JVM-wide, so it is saved here and restored in tearDown.
     */
    private TimeZone savedZone;
    private Application app;
    private long today;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        // UTC makes Utils.getStartOfDaySeconds and LocalDate.now(UTC) mark the same day
        // boundaries.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StubServer.start();
        LocalDate date = LocalDate.now(ZoneOffset.UTC);
        // hourly(1, 2, 3, 5, 4, 3, 2, 1): today peaks at 5, tomorrow at 6, and the day after is
        // flat at 3.
        ForecastServer.setDay(date, hourly(1, 2, 3, 5, 4, 3, 2, 1));
        ForecastServer.setDay(date.plusDays(1), hourly(2, 2, 3, 3, 4, 4, 6, 6));
        ForecastServer.setDay(date.plusDays(2), hourly(3, 3, 3, 3, 3, 3, 3, 3));
        // Must run before the app touches DailyValuesStore, or the store would keep a context from
        // an earlier test.
        AppHost.forgetStores();
        app = RuntimeEnvironment.getApplication();
        // Start of today in seconds; the tests multiply by 1000 wherever DateUtils needs
        // milliseconds.
        today = Utils.getStartOfDaySeconds();
    }

    @After
    public void tearDown() {
        ForecastServer.clearDays();
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void createShowsCachedDays() {
        // With no network no refresh is sent (see noNetworkShowsWarningAndSendsNoRequest), so the
        // screen shows only these cached days.
        setNetwork(false);
        cache(today, 5, 1, 2, 3, 5, 4, 3, 2, 1);
        cache(Utils.addDays(today, 1), 6, 2, 2, 3, 3, 4, 4, 6, 6);
        MainActivity activity = start();

        TextView kp = activity.findViewById(R.id.Main_KpValueTextView);
        assertEquals("5", kp.getText().toString());
        // The Kp value's text color comes from Utils.getKpColor for the day's maximum.
        assertEquals(Utils.getKpColor(activity, 5), kp.getCurrentTextColor());
        assertEquals(activity.getString(R.string.kp_desc_5), text(activity, R.id.Main_KpDescTextView));
        assertEquals(DateUtils.formatDateTime(activity, 1000L * today,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY), text(activity, R.id.Main_DateTextView));

        // Buttons are found by id name Main_KpButton_0 to _2; button 1 is tomorrow, with its
        // maximum 6 in the text and kp_button_6 as background.
        TextView second = button(activity, 1);
        assertTrue(second.getText().toString().contains("Kp = 6"));
        assertTrue(second.getText().toString().contains(DateUtils.formatDateTime(activity,
                1000L * Utils.addDays(today, 1), DateUtils.FORMAT_SHOW_WEEKDAY)));
        assertEquals(R.drawable.kp_button_6, shadowOf(second.getBackground()).getCreatedFromResId());
        // Day two was not cached, so it shows "Kp = ?" with the kp_button_none background.
        assertTrue(button(activity, 2).getText().toString().contains("Kp = ?"));
        assertEquals(R.drawable.kp_button_none, shadowOf(button(activity, 2).getBackground()).getCreatedFromResId());

        Graph graph = activity.findViewById(R.id.Main_KpGraph);
        // The graph range spans the hourly values of both cached days, from 1 up to 6.
        assertEquals(1, graph.getMinValueY());
        assertEquals(6, graph.getMaxValueY());
    }

    @Test
    public void refreshFetchesSavesShowsAndUpdatesWidgets() {
        setNetwork(false);
        // The widget exists before the activity starts, so the refresh below must update it.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget);
        setNetwork(true);
        MainActivity activity = start();

        assertEquals("5", text(activity, R.id.Main_KpValueTextView));
        assertEquals(activity.getString(R.string.data_updateSuccess), text(activity, R.id.Main_StatusTextView));
        assertTrue(button(activity, 2).getText().toString().contains("Kp = 3"));
        // All three fetched days are saved in slot 0 of the store.
        assertEquals(3, DailyValuesStore.getInstance(app).loadCachedDailyValues(0).getValues().size());
        boolean widgetsUpdated = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Passes only if some broadcast carries exactly this one widget id in
            // EXTRA_APPWIDGET_IDS.
            widgetsUpdated |= ids != null && ids.length == 1 && ids[0] == widgetId;
        }
        assertTrue(widgetsUpdated);

        // pull to refresh
        ForecastServer.setDay(LocalDate.now(ZoneOffset.UTC), hourly(7, 7, 7, 7, 7, 7, 7, 7));
        // onRefresh only starts the service; runServices handles it before the new value 7 can
        // appear.
        activity.onRefresh();
        AppHost.runServices();
        assertEquals("7", text(activity, R.id.Main_KpValueTextView));
    }

    @Test
    public void refreshErrorShowsErrorStatus() throws Exception {
        // The forecast address is read from this system property; the old value is restored in
        // finally.
        String saved = System.getProperty("magnetology.forecast.url");
        try {
            // a path the server does not know: 404
            System.setProperty("magnetology.forecast.url", StubServer.start() + "/nothing/");
            MainActivity activity = start();
            assertEquals(activity.getString(R.string.data_updateError), text(activity, R.id.Main_StatusTextView));
        } finally {
            System.setProperty("magnetology.forecast.url", saved);
        }
    }

    @Test
    public void noNetworkShowsWarningAndSendsNoRequest() {
        setNetwork(false);
        // No runServices here: only the service intents started during setup are inspected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Intents without a command count as CMD_NONE; none may ask for CMD_REFRESH_DATA.
            assertFalse(intent.getIntExtra(ActionService.PARAM_COMMAND, ActionService.CMD_NONE) == ActionService.CMD_REFRESH_DATA);
        }
        // Applies the pending fragment commit so the warning dialog can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(MessageDialogFragment.class.getName()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_internet_warning), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void dayButtonShowsItsDay() {
        MainActivity activity = start();
        // Tomorrow's button should open a dialog titled "weekday, date" whose message describes Kp
        // 6, tomorrow's maximum from the server.
        button(activity, 1).performClick();
        activity.getFragmentManager().executePendingTransactions();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        long day = 1000L * Utils.addDays(today, 1);
        assertEquals(DateUtils.formatDateTime(activity, day, DateUtils.FORMAT_SHOW_WEEKDAY) + ", "
                + DateUtils.formatDateTime(activity, day, DateUtils.FORMAT_SHOW_DATE), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.kp_desc_6), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shareSendsTheThreeDays() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The daily maxima of the three days served in setUp.
        int[] kps = {5, 6, 3};
        for (int i = 0; i < 3; ++i) {
            long day = 1000L * Utils.addDays(today, i);
            String date = DateUtils.formatDateTime(activity, day, DateUtils.FORMAT_SHOW_WEEKDAY) + ", "
                    + DateUtils.formatDateTime(activity, day, DateUtils.FORMAT_SHOW_DATE);
            // Each day must appear as "weekday, date: Kp = k, description"; the full text is the
            // failure message.
            assertTrue(text, text.contains(date + ": Kp = " + kps[i] + ", " + Utils.getKpDescription(activity, kps[i])));
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_info);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The version line must read "Version" followed by dot-separated numbers, such as "Version
        // 1.2.3".
        assertTrue(text(about, R.id.About_VersionTextView).matches("Version \\d+(\\.\\d+)*"));
    }

    @Test
    public void createDeletesRowsOlderThan14Days() {
        setNetwork(false);
        // Days at -20, -15 and -14 days, and today; after start only -14 and today remain, so a
        // row exactly 14 days old is kept.
        long[] days = {Utils.addDays(today, -20), Utils.addDays(today, -15), Utils.addDays(today, -14), today};
        for (long day : days) {
            cache(day, 2, 2);
        }
        start();

        List<Long> left = new ArrayList<Long>();
        for (ContentValues row : new DailyKpTable(new DatabaseHelper(app)).queryRows(null, 0)) {
            left.add(row.getAsLong("KP_DATE"));
        }
        // The remaining rows are expected in this order.
        assertEquals(List.of(days[2], days[3]), left);

        // the command's reply carries the reply command asked for
        List<Integer> replies = new ArrayList<Integer>();
        // The callback records PARAM_REPLY_COMMAND from each reply; 100 is only a marker to check
        // that it comes back unchanged.
        Intent clear = ActionService.createIntentWithCallback(app, (code, data) -> replies.add(data.getInt(ActionService.PARAM_REPLY_COMMAND)));
        clear.putExtra(ActionService.PARAM_COMMAND, ActionService.CMD_CLEAR_DATA).putExtra(ActionService.PARAM_REPLY_COMMAND, 100);
        Robolectric.buildIntentService(ActionService.class, clear).create().handleIntent();
        // Lets anything the reply posted on the main looper run before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(100), replies);
    }

    @Test
    public void graphFillsMissingValues() {
        setNetwork(false);
        // Eight hourly values for today, with -1 at hour 2 as the missing value; with three days
        // at 8 points each, the graph has 24 points.
        cache(today, 3, 1, 2, -1, 3, 3, 3, 3, 3);
        Graph graph = start().findViewById(R.id.Main_KpGraph);
        List<GraphPoint> points = points(graph);

        assertEquals(24, points.size());
        assertEquals(Utils.getKpColor(app, 2), points.get(1).getColor());
        // Point 2 is the -1 hour: drawn with color 0 at the previous value, 2.
        assertEquals(0, points.get(2).getColor());   // no value: no dot, at the last known value
        assertEquals(2, points.get(2).getValue());
        // Point 20 falls on an uncached day and carries today's last value, 3; the -1 does not
        // lower the minimum below 1.
        assertEquals(0, points.get(20).getColor());  // days not cached are filled the same way
        assertEquals(3, points.get(20).getValue());
        assertEquals(1, graph.getMinValueY());
        assertEquals(3, graph.getMaxValueY());

        // the first point stands where the grid lines start
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        graph.draw(canvas);
        // The first drawn circle's x must exactly equal the start x of the first grid line.
        assertEquals(shadowOf(canvas).getDrawnLine(0).startX, shadowOf(canvas).getDrawnCircle(0).centerX, 0);
    }

    @Test
    public void graphRangeRules() {
        setNetwork(false);
        cache(today, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        Graph graph = start().findViewById(R.id.Main_KpGraph);
        // All values are 4, so the range becomes 3 to 5 rather than a zero-height span.
        assertEquals(3, graph.getMinValueY());  // a flat range widens by one each way
        assertEquals(5, graph.getMaxValueY());

        // With every row deleted and the network still off, a new activity has no data at all.
        new DailyKpTable(new DatabaseHelper(app)).deleteRows(null);
        graph = start().findViewById(R.id.Main_KpGraph);
        List<GraphPoint> points = points(graph);
        assertEquals(2, graph.getMinValueY());  // no data: a transparent placeholder wave 2..5
        assertEquals(5, graph.getMaxValueY());
        assertEquals(24, points.size());
        // Point 3 sits at the top of the wave and point 4 at the bottom, both with color 0.
        assertEquals(5, points.get(3).getValue());
        assertEquals(2, points.get(4).getValue());
        assertEquals(0, points.get(3).getColor());
    }

    /**
     * Turns 8 values into 24 hours, each value covering three hours; for example, hour 7 takes
     * groups[2]. Fewer than 8 values throws an index error.
     */
    private static int[] hourly(int... groups) {
        int[] values = new int[24];
        for (int h = 0; h < 24; ++h) {
            values[h] = groups[h / 3];
        }
        return values;
    }

    /**
     * Saves one day to slot 0 of the store; the maximum is given separately and is not computed
     * from the values.
     */
    private void cache(long day, int max, int... values) {
        DayValues dayValues = new DayValues();
        dayValues.setMaxValue(max);
        for (int value : values) {
            dayValues.addHourlyValue(value);
        }
        DailyValues dailyValues = new DailyValues();
        dailyValues.putValues(day, dayValues);
        DailyValuesStore.getInstance(app).saveDailyValues(0, dailyValues);
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; otherwise a connected Wi-Fi
        // network is reported.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the services started during setup, so any fetch finishes before the screen is
        // checked.
        AppHost.runServices();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView button(MainActivity activity, int i) {
        // Button ids are looked up by name, since each index maps to the id Main_KpButton_<i>.
        return activity.findViewById(activity.getResources().getIdentifier(
                "Main_KpButton_" + i, "id", activity.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    private static List<GraphPoint> points(Graph graph) {
        try {
            // Reads the graph's private points list; a reflection failure becomes an
            // AssertionError so the test fails instead of erroring.
            Field points = Graph.class.getDeclaredField("points");
            points.setAccessible(true);
            return (List<GraphPoint>) points.get(graph);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
