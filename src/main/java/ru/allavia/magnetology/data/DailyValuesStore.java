/*
 * Gets daily values from the API or from the local database, and registers the device token for
 * notifications. The fetch methods call "main" with the timezone offset, the day count and a fixed
 * grouping size of 3, then parse the reply with ValuesConverter. saveDailyValues writes entries
 * into the daily table, the loadCached methods read them back from the start-of-day value onward,
 * and deleteExpiredValues trims rows older than 14 days. One instance per process holds the
 * application context.
 */
package ru.allavia.magnetology.data;

import android.content.ContentValues;
import android.content.Context;

import com.crash.reporting.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.allavia.magnetology.util.Utils;

public class DailyValuesStore {

    private static DailyValuesStore instance;

    private Context context;

    public static DailyValuesStore getInstance(Context context) {
        if (instance == null) {
            instance = new DailyValuesStore(context);
        }
        return instance;
    }

    private DailyValuesStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public DailyValues fetchDailyValues(int tzHoursOffset) {
        // The default span is 3 days.
        return fetchDailyValuesForDays(tzHoursOffset, 3);
    }

    public DailyValues fetchDailyValuesForDays(int tzHoursOffset, int days) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tz_hours_offset", Integer.toString(tzHoursOffset));
        params.put("days_count", Integer.toString(days));
        params.put("grouping_size", Integer.toString(3));
        // A failed request still returns a JSONObject, so a reply without "daily" yields an empty
        // DailyValues instead of throwing.
        JSONObject jsonReply = ApiClient.request(context, "main", params);
        return ValuesConverter.parseDailyValues(jsonReply);
    }

    public DailyValues loadCachedDailyValues(int tzHoursOffset) {
        return loadCachedDailyValuesForDays(tzHoursOffset, 3);
    }

    public DailyValues loadCachedDailyValuesForDays(int tzHoursOffset, int days) {
        DatabaseHelper helper = new DatabaseHelper(context);
        DailyKpTable dailyKpTable = new DailyKpTable(helper);

        long dayStartTime = Utils.getStartOfDaySeconds();
        // Rows must match the exact offset; offset -5 with a start of 1000 gives "TIME_ZONE=-5 AND
        // KP_DATE>=1000".
        String whereClause = "TIME_ZONE=" + Integer.toString(tzHoursOffset);
        whereClause += " AND KP_DATE>=" + Long.toString(dayStartTime);

        // days becomes the row limit, and rows come back sorted ascending on the table's
        // primary-key columns. A null result (no rows) is turned into an empty DailyValues.
        ArrayList<ContentValues> rowsValues = dailyKpTable.queryRows(whereClause, days);
        return ValuesConverter.fromContentValues(rowsValues);
    }

    public void saveDailyValues(int tzHoursOffset, DailyValues dailyValues) {
        DatabaseHelper helper = new DatabaseHelper(context);
        DailyKpTable dailyKpTable = new DailyKpTable(helper);

        // Each date becomes one buffered row; saveRows then updates rows whose keys already exist
        // and inserts the rest, all in one transaction.
        for (Long date : dailyValues.getValues().keySet()) {
            DayValues dayValues = dailyValues.getValues().get(date);

            ContentValues values = new ContentValues();
            values.put("TIME_ZONE", tzHoursOffset);
            values.put("KP_DATE", date);
            values.put("KP_MAX_VALUE", dayValues.getMaxValue());
            // Hourly values are stored packed into bytes by Utils.intListToBytes and unpacked with
            // bytesToIntList when loaded.
            values.put("KP_VALUES", Utils.intListToBytes(dayValues.getHourlyValues()));
            dailyKpTable.addRow(values);
        }

        dailyKpTable.saveRows();
    }

    public int deleteExpiredValues() {
        DatabaseHelper helper = new DatabaseHelper(context);
        DailyKpTable dailyKpTable = new DailyKpTable(helper);

        // The cutoff ignores TIME_ZONE, so old rows are removed for every offset; the result is
        // the number of rows deleted.
        long dayStartTime = Utils.addDays(Utils.getStartOfDaySeconds(), -14);
        String whereClause = "KP_DATE<" + Long.toString(dayStartTime);

        return dailyKpTable.deleteRows(whereClause);
    }

    public void registerNotifications(int tzHoursOffset, String deviceToken, int kpi) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", deviceToken);
        params.put("tz_hours_offset", Integer.toString(tzHoursOffset));
        params.put("lang_code", Locale.getDefault().getLanguage());
        params.put("kpi", Integer.toString(kpi));
        // The reply is not read, so a failed registration goes unnoticed by the caller.
        ApiClient.request(context, "notifications/register", params);
    }

    public int getNotificationKpi(String deviceToken) {
        // -1 is returned whenever the reply lacks attributes.kpi, which includes every failed
        // request.
        int kpi = -1;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", deviceToken);
        JSONObject json = ApiClient.request(context, "notifications/attributes", params);
        try {
            if (json.has("attributes")) {
                JSONObject attributes = json.getJSONObject("attributes");
                if (attributes.has("kpi")) {
                    kpi = attributes.getInt("kpi");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.getInstance().reporter.sendError(e);
        }

        return kpi;
    }

    public void unregisterNotifications(String deviceToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", deviceToken);
        ApiClient.request(context, "notifications/unregister", params);
    }
}
