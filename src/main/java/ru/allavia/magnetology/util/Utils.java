/*
 * Static helpers for the app: connectivity and preference checks, a Play services availability
 * check, local-calendar times built from one clock read, Kp-index lookups of colors, texts and
 * drawables, package version lookups, stream reading, and packing of int lists into bytes. The
 * four resource tables share one rule: isValidKp gates every index into them, and a value out of
 * range falls back to the matching *_none resource. Each time helper reads the clock through
 * currentTimeMillis and works in the default time zone. intListToBytes and bytesToIntList are
 * inverses, with four big-endian bytes per value.
 */
package ru.allavia.magnetology.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import ru.allavia.magnetology.R;

public class Utils {
    /**
     * Indexed directly by the Kp value, so this table and the three below must each keep ten
     * entries in the order 0..9; a shorter table would throw for a value that isValidKp still
     * accepts.
     */
    private static final int[] KP_COLORS = {
            R.color.kp_0, R.color.kp_1, R.color.kp_2, R.color.kp_3, R.color.kp_4,
            R.color.kp_5, R.color.kp_6, R.color.kp_7, R.color.kp_8, R.color.kp_9};

    private static final int[] KP_DESCRIPTIONS = {
            R.string.kp_desc_0, R.string.kp_desc_1, R.string.kp_desc_2, R.string.kp_desc_3, R.string.kp_desc_4,
            R.string.kp_desc_5, R.string.kp_desc_6, R.string.kp_desc_7, R.string.kp_desc_8, R.string.kp_desc_9};

    private static final int[] KP_BUTTONS = {
            R.drawable.kp_button_0, R.drawable.kp_button_1, R.drawable.kp_button_2, R.drawable.kp_button_3,
            R.drawable.kp_button_4, R.drawable.kp_button_5, R.drawable.kp_button_6, R.drawable.kp_button_7,
            R.drawable.kp_button_8, R.drawable.kp_button_9};

    private static final int[] WIDGET_ICONS = {
            R.drawable.widget_kp_0, R.drawable.widget_kp_1, R.drawable.widget_kp_2, R.drawable.widget_kp_3,
            R.drawable.widget_kp_4, R.drawable.widget_kp_5, R.drawable.widget_kp_6, R.drawable.widget_kp_7,
            R.drawable.widget_kp_8, R.drawable.widget_kp_9};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, so the result is false
        // then, and also for a network that exists but is not connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean areNotificationsEnabled(Context context) {
        // True when the setting was never saved, so notifications start enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications_enabled", true);
    }

    /**
     * Shows the Play services error dialog when asked to, and returns true only when they are available.
     */
    public static boolean checkPlayServices2(Activity activity, boolean showErrorDialog) {
        // 0 is ConnectionResult.SUCCESS; the dialog is shown only for a failure status with
        // showErrorDialog set, and the return value does not depend on the dialog.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status != 0 && showErrorDialog) {
            GooglePlayServicesUtil.getErrorDialog(status, activity, 9000).show();
        }
        return status == 0;
    }

    public static long currentTimeMillis() {
        // The single clock source for the time helpers below.
        return System.currentTimeMillis();
    }

    public static int getTimeZoneOffsetHours() {
        // Takes the offset at this instant, so daylight saving is included; integer division
        // truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(currentTimeMillis()) / (60 * 60 * 1000);
    }

    /**
     * Start of the local day, in seconds.
     */
    public static long getStartOfDaySeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        // Clearing the hour, minute, second and millisecond in the default zone gives local
        // midnight, and the division by 1000 is then exact.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Start of the current hour, in milliseconds.
     */
    public static long getStartOfHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        // Unlike getStartOfDaySeconds, the hour is kept and the result stays in milliseconds.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Hour of the local day, 0..23.
     */
    public static int getHourOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Moves a time in seconds by whole local calendar days.
     */
    public static long addDays(long seconds, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(1000L * seconds);
        // Adding to DAY_OF_MONTH keeps the local wall-clock time, so across a daylight-saving
        // change one day moves by 23 or 25 hours rather than 86,400 seconds; a negative count
        // moves back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis() / 1000;
    }

    public static boolean isValidKp(int kp) {
        // Values outside 0..9, such as -1 or 10, select the *_none resources in the four lookups
        // below.
        return kp >= 0 && kp <= 9;
    }

    public static int getKpColor(Context context, int kp) {
        int colorId = isValidKp(kp) ? KP_COLORS[kp] : R.color.kp_none;
        return context.getResources().getColor(colorId);
    }

    public static String getKpDescription(Context context, int kp) {
        return context.getString(isValidKp(kp) ? KP_DESCRIPTIONS[kp] : R.string.kp_desc_none);
    }

    public static int getKpButtonBackground(Context context, int kp) {
        return isValidKp(kp) ? KP_BUTTONS[kp] : R.drawable.kp_button_none;
    }

    public static int getWidgetIconId(Context context, int kp) {
        return isValidKp(kp) ? WIDGET_ICONS[kp] : R.drawable.widget_kp_none;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null here is what makes getVersionName return "" and getVersionCode return 0.
            return null;
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads in chunks of up to 4096 bytes until read returns -1; the stream is not closed
        // here, so callers such as HtmlAssets.loadHtml close it themselves.
        while ((count = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding once, after all bytes are gathered, keeps a multi-byte UTF-8 character that
        // straddles two chunks intact.
        return out.toString("UTF-8");
    }

    /**
     * Packs the values into the KP_VALUES blob, four bytes each.
     */
    public static byte[] intListToBytes(ArrayList<Integer> values) {
        // Big-endian, the ByteBuffer default: [1, 256] becomes 00 00 00 01 00 00 01 00; an empty
        // list gives an empty array, and a null element throws on unboxing.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.size());
        for (Integer value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    public static ArrayList<Integer> bytesToIntList(byte[] bytes) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Trailing bytes that do not fill a whole int are dropped, so a 6-byte array gives one
        // value.
        while (buffer.remaining() >= 4) {
            values.add(buffer.getInt());
        }
        return values;
    }
}
