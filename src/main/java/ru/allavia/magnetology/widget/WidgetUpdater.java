/*
 * Static helpers that drive widget redraws. They look up the placed widget ids and arm or cancel
 * an hourly alarm that broadcasts an update with no ids. They also send an immediate update
 * carrying every id, so Widget handles it in onUpdate.
 */
package ru.allavia.magnetology.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import ru.allavia.magnetology.util.Utils;

public class WidgetUpdater extends Intent {
	
	private WidgetUpdater() {
		// do not allow to use default constructor
	}
	
	private WidgetUpdater(Context packageContext, Class<?> cls) {
		super(packageContext, cls);  
	}
	
	//Returns the widget ids
	public static int[] getWidgetIds(Context context) {
		context = context.getApplicationContext();

		ComponentName thisWidget = new ComponentName(context.getPackageName(), Widget.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		return appWidgetManager.getAppWidgetIds(thisWidget);
	}

	/**
	 * Request code 0 and an equal intent let cancelUpdates rebuild a PendingIntent that matches
	 * the scheduled one, which is how AlarmManager.cancel finds it.
	 */
	private static PendingIntent createUpdatePendingIntent(Context context) {
	    Intent intent = new Intent(context, Widget.class);
	    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public static void scheduleUpdates(Context context) {
	    PendingIntent pendingIntent = createUpdatePendingIntent(context);
		// The first alarm fires 5 seconds after the time Utils.getStartOfHour returns, for example
		// 14:00:05 for 14:00, and then every hour. RTC alarms do not wake a sleeping device.
		long startTime = 5000L + Utils.getStartOfHour();
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_HOUR, pendingIntent);
	}

	public static void cancelUpdates(Context context) {
	    PendingIntent pendingIntent = createUpdatePendingIntent(context);
	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmMgr.cancel(pendingIntent);
	}
	
	public static void sendUpdateBroadcast(Context context) {
		int[] allWidgetIds = getWidgetIds(context);
        // No broadcast is sent when no widgets exist.
        if(allWidgetIds.length > 0) {
        	Intent updateIntent = new WidgetUpdater(context, Widget.class);
        	updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        	updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        	context.sendBroadcast(updateIntent);
        }
	}

}
