/*
 * Converts server JSON and database rows into DailyValues. parseDailyValues walks the "daily"
 * object: parseDate turns each "yyyy.M.d" key into seconds, and parseDayValues turns each day
 * object into a DayValues. fromContentValues rebuilds the same structure from rows with KP_DATE,
 * KP_MAX_VALUE and packed KP_VALUES columns. JSON and date parse failures are reported through
 * ErrorLogger and leave 0 or empty values instead of throwing.
 */
package ru.allavia.magnetology.data;

import android.content.ContentValues;

import com.crash.reporting.ErrorLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.allavia.magnetology.util.Utils;

public class ValuesConverter {
    public static DailyValues parseDailyValues(JSONObject jsonReply) {
        DailyValues dailyValues = new DailyValues();

        try {
            // A reply without "daily", as after any failed request, gives an empty DailyValues.
            if (jsonReply.has("daily")) {
                JSONObject jsonDaily = jsonReply.getJSONObject("daily");
                if (jsonDaily.length() > 0){
                    Iterator iterator = jsonDaily.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // Keys are read in the default time zone. An unparsable key maps to 0, so
                        // several bad keys overwrite one another, and a JSONException on one day
                        // stops the loop while keeping the days already added.
                        long timeStamp = parseDate(key, "yyyy.M.d");
                        DayValues dayValues = parseDayValues(jsonDaily.getJSONObject(key));
                        dailyValues.putValues(timeStamp, dayValues);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.getInstance().reporter.sendError(e);
        }

        return dailyValues;
    }

    public static DailyValues fromContentValues(ArrayList<ContentValues> rowsValues) {
        DailyValues dailyValues = new DailyValues();

        // The null list that queryRows returns for no rows gives an empty DailyValues.
        if (rowsValues != null && rowsValues.size() > 0) {
            for (ContentValues values : rowsValues) {
                long timeStamp = values.getAsLong("KP_DATE");

                DayValues dayValues = new DayValues();
                dayValues.setMaxValue(values.getAsInteger("KP_MAX_VALUE"));
                byte[] hourlyValues = values.getAsByteArray("KP_VALUES");
                ArrayList<Integer> hourValues = Utils.bytesToIntList(hourlyValues);
                dayValues.setHourlyValues(hourValues);

                dailyValues.putValues(timeStamp, dayValues);
            }
        }

        return dailyValues;
    }

    public static DayValues parseDayValues(JSONObject jsonDay) {
        DayValues dayValues = new DayValues();

        if (jsonDay.has("hourly")) {
            try {
                JSONArray jsonHourlyValues = jsonDay.getJSONArray("hourly");
                if (jsonHourlyValues.length() > 0) {
                    // A non-integer element stops reading at that point, and the values read
                    // before it are kept.
                    for (int i = 0; i < jsonHourlyValues.length(); i++) {
                        int value = jsonHourlyValues.getInt(i);
                        dayValues.addHourlyValue(value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorLogger.getInstance().reporter.sendError(e);
            }
        }

        // Stays 0 when "max" is absent or not an integer.
        int maxValue = 0;
        if (jsonDay.has("max")) {
            try {
                maxValue = jsonDay.getInt("max");
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorLogger.getInstance().reporter.sendError(e);
            }
        }
        dayValues.setMaxValue(maxValue);

        return dayValues;
    }

    public static long parseDate(String valueDate, String pattern) {
        long resultDate = 0L;

        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            Date date = inputFormat.parse(valueDate);
            // getTime gives milliseconds, so dividing by 1000 gives whole seconds since the epoch.
            resultDate = date.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
            ErrorLogger.getInstance().reporter.sendError(e);
        }

        return resultDate;
    }
}
