/*
 * Checks ValuesConverter's parsing of the server's daily JSON and its conversion from table rows,
 * and checks DailyKpTable's save and query against a Robolectric database. The default time zone
 * is forced to UTC around each test, because the expected keys are UTC midnights in epoch seconds.
 * row() builds a table row with its hourly list packed by Utils.intListToBytes. keys() reduces
 * query results to "zone/date" strings for comparison.
 */
package ru.allavia.magnetology.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import ru.allavia.magnetology.util.Utils;

/** ValuesConverter on the server's JSON, and the KP_DAILY table (UTC). */
@RunWith(RobolectricTestRunner.class)
public class KpDataTest {

    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // The expected seconds in parsesDaysByDate assume this UTC default.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void parsesDaysByDate() throws Exception {
        DailyValues values = ValuesConverter.parseDailyValues(new JSONObject(
                "{\"daily\": {\"2024.3.6\": {\"hourly\": [4], \"max\": 4}, \"2024.3.5\": {\"hourly\": [1, 2, 3], \"max\": 3}}}"));

        // 2024-03-05 is epoch day 19787, so march5 is 1709596800, and the next day is 1709683200.
        long march5 = 86400L * LocalDate.of(2024, 3, 5).toEpochDay();
        // The JSON lists 2024.3.6 first, but the keys must come out in ascending date order.
        assertEquals(Arrays.asList(march5, march5 + 86400L), new ArrayList<Long>(values.getValues().keySet()));
        assertEquals(Arrays.asList(1, 2, 3), values.getValues().get(march5).getHourlyValues());
        assertEquals(3, values.getValues().get(march5).getMaxValue());
    }

    @Test
    public void brokenJsonKeepsWhatParses() throws Exception {
        // A reply with no daily object, or with daily not an object, gives an empty result rather
        // than an exception.
        assertTrue(ValuesConverter.parseDailyValues(new JSONObject("{\"error_code\": 404}")).getValues().isEmpty());
        assertTrue(ValuesConverter.parseDailyValues(new JSONObject("{\"daily\": [1, 2]}")).getValues().isEmpty());

        // Parsing stops at the first non-numeric hourly entry, so [1, "x", 3] keeps only 1, and a
        // non-numeric max leaves 0.
        DayValues day = ValuesConverter.parseDayValues(new JSONObject("{\"hourly\": [1, \"x\", 3], \"max\": \"high\"}"));
        assertEquals(Arrays.asList(1), day.getHourlyValues());
        assertEquals(0, day.getMaxValue());
    }

    @Test
    public void saveRowsInsertsThenUpdatesTheKey() {
        DailyKpTable table = new DailyKpTable(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // The same key, zone 0 and date 100, is saved twice. The second save must replace the max
        // and hourly values instead of adding a row.
        table.addRow(row(0, 100L, 3, 1, 2, 3));
        table.saveRows();
        table.addRow(row(0, 100L, 5, 5, 4));
        table.saveRows();

        // A null selection with limit 0 reads every row.
        ArrayList<ContentValues> rows = table.queryRows(null, 0);
        assertEquals(1, rows.size());
        DayValues day = ValuesConverter.fromContentValues(rows).getValues().get(100L);
        assertEquals(5, day.getMaxValue());
        assertEquals(Arrays.asList(5, 4), day.getHourlyValues());
    }

    @Test
    public void queryRowsOrdersByKeyAndLimits() {
        DailyKpTable table = new DailyKpTable(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // The rows are added out of order and across two zones, so queryRows must sort by
        // TIME_ZONE and then by KP_DATE.
        table.addRow(row(3, 200L, 1));
        table.addRow(row(0, 300L, 2));
        table.addRow(row(0, 100L, 3));
        table.addRow(row(0, 200L, 4));
        table.saveRows();

        assertEquals(Arrays.asList("0/100", "0/200", "0/300", "3/200"), keys(table.queryRows(null, 0)));
        // The selection is a WHERE clause on the column names. Limit 2 keeps the first two rows in
        // sorted order.
        assertEquals(Arrays.asList("0/100", "0/200"), keys(table.queryRows("TIME_ZONE=0", 2)));
    }

    /**
     * For example, row(0, 100L, 3, 1, 2, 3) gives zone 0, date 100, max 3 and hourly values [1, 2,
     * 3].
     */
    private static ContentValues row(int tz, long date, int max, int... hourly) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (int value : hourly) {
            values.add(value);
        }
        ContentValues row = new ContentValues();
        row.put("TIME_ZONE", tz);
        row.put("KP_DATE", date);
        row.put("KP_MAX_VALUE", max);
        row.put("KP_VALUES", Utils.intListToBytes(values));
        return row;
    }

    private static List<String> keys(List<ContentValues> rows) {
        List<String> keys = new ArrayList<String>();
        for (ContentValues row : rows) {
            keys.add(row.getAsLong("TIME_ZONE") + "/" + row.getAsLong("KP_DATE"));
        }
        return keys;
    }
}
