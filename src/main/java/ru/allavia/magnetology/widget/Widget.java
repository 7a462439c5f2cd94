/*
 * Draws the home-screen widget as an icon chosen from the current three-hour value of today's
 * cached data, and a tap opens MainActivity. Broadcasts that carry widget ids, such as
 * WidgetUpdater.sendUpdateBroadcast, reach onUpdate. The hourly alarm carries no ids and reaches
 * refreshWidgets. When no valid value is cached, syncData starts a refresh whose callback triggers
 * another redraw. When offline, it arms NetworkStateBroadcastReceiver to retry later.
 */
package ru.allavia.magnetology.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.allavia.magnetology.MainActivity;
import ru.allavia.magnetology.R;
import ru.allavia.magnetology.util.Utils;
import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.data.DayValues;
import ru.allavia.magnetology.data.DailyValuesStore;
import ru.allavia.magnetology.services.ActionService;
import ru.allavia.magnetology.services.BootCompletedBroadcastReceiver;
import ru.allavia.magnetology.services.NetworkStateBroadcastReceiver;

public class Widget extends AppWidgetProvider  {
	
	/**
	 * Runs when the first widget instance is added. It starts the hourly alarm and lets the boot
	 * receiver restore that alarm after a reboot. onDisabled undoes both when the last instance is
	 * removed.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		WidgetUpdater.scheduleUpdates(context);
		BootCompletedBroadcastReceiver.enable(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		WidgetUpdater.cancelUpdates(context);
		BootCompletedBroadcastReceiver.disable(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Widgets are drawn even with the -1 fallback, and then a sync starts so that a later
		// broadcast can replace it.
		int todayValue = getTodayValue(context);
		for(int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId, todayValue);
		}
		
		if(!Utils.isValidKp(todayValue)) {
			syncData(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// The hourly alarm intent carries no widget ids, so AppWidgetProvider does not route it to
		// onUpdate; it is handled here instead.
		if(intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			refreshWidgets(context);
		}
	}
	
	private void refreshWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if(appWidgetIds.length > 0) {
			int todayValue = getTodayValue(context);
			// Unlike onUpdate, an invalid value leaves the widgets as they are and only starts a
			// sync.
			if(Utils.isValidKp(todayValue)) {
				for(int appWidgetId : appWidgetIds) {
					updateWidget(context, appWidgetManager, appWidgetId, todayValue);
				}
			} else {
				syncData(context);
			}
		}
	}
	
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int todayValue) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setInt(R.id.widget_icon, "setImageResource", Utils.getWidgetIconId(context, todayValue));
		views.setOnClickPendingIntent(R.id.Widget_Container, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	private int getTodayValue(Context context) {
		int todayValue = -1;
		int tzHoursOffset = Utils.getTimeZoneOffsetHours();
	
		DailyValuesStore store = DailyValuesStore.getInstance(context);
		DailyValues dailyValues = store.loadCachedDailyValuesForDays(tzHoursOffset, 1);
		
		// Indexes the day's list in three-hour slots. For example, 14:00 gives 14/3 = 4. If the
		// day has fewer than five entries, the -1 fallback stays.
		int index = Utils.getHourOfDay()/3;
		// only the first day is used
		for(long key : dailyValues.getValues().keySet()) {
			DayValues dayVals = dailyValues.getValues().get(key);
			if(index <= dayVals.getHourlyValues().size() - 1) {
				todayValue = dayVals.getHourlyValues().get(index);
			}
			// The day read is whichever key the map's iteration yields first.
			break;
		}
		
		return todayValue;
	}
	
	private void syncData(Context context) {
		boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
		if(!isNetworkAvailable) {
			// When offline, arms the network receiver so that the next connection sends a widget
			// update and this check runs again.
			NetworkStateBroadcastReceiver.enable(context);
		} else {
			// When online, the network receiver is no longer needed. The callback asks the widgets
			// to redraw once a refresh returns non-empty data.
			NetworkStateBroadcastReceiver.disable(context);
			Intent actionIntent = ActionService.createIntentWithCallback(context, new WidgetActionResultReceiver(context));
			ActionService.clearExtras(actionIntent);
			
			int tzHoursOffset = Utils.getTimeZoneOffsetHours();
	
			actionIntent.putExtra(ActionService.PARAM_COMMAND, ActionService.CMD_REFRESH_DATA);
			actionIntent.putExtra(ActionService.PARAM_TZ_HOURS_OFFSET, tzHoursOffset);
			context.startService(actionIntent);
		}
	}

}
