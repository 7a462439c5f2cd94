/*
 * Writes log lines under one tag, each prefixed with the calling class and method taken from the
 * current stack. It also reads this app's version name and code from PackageManager for
 * UpdateChecker's request.
 */
package ru.allavia.updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UpdateLog {
	private static final String TAG = "ru.allavia.appupdater";

	public static void logError(Exception e) {
		Log.e(TAG, callerClassName(3) + ", " + callerMethodName(3) + "()", e);
	}

	public static void logInfo(String message) {
		Log.i(TAG, callerClassName(3) + ", " + callerMethodName(3) + "(): " + message);
	}

	private static String callerMethodName(int depth) {
		// The index is counted from this helper's own frame, so logInfo and logError must call it
		// directly. An extra call layer would shift which caller is reported.
		return Thread.currentThread().getStackTrace()[1 + depth].getMethodName();
	}

	private static String callerClassName(int depth) {
		return Thread.currentThread().getStackTrace()[1 + depth].getClassName();
	}

	public static String getVersionName(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// On a failed lookup UpdateChecker gets null here, or 0 from getVersionCode, and still
			// sends the request.
			return null;
		}

		return info.versionName;
	}

	public static int getVersionCode(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return 0;
		}

		return info.versionCode;
	}
}
