/*
 * After a device reboot, re-arms the hourly widget alarm and redraws the widgets, but only if at
 * least one widget is placed. Widget turns this receiver on and off through enable and disable as
 * its first instance is added and its last is removed.
 */
package ru.allavia.magnetology.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import ru.allavia.magnetology.widget.WidgetUpdater;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// schedule widget updates when device reboot completed
			int[] currentWidgetIds = WidgetUpdater.getWidgetIds(context);
			if(currentWidgetIds.length > 0) {
				WidgetUpdater.scheduleUpdates(context);
				WidgetUpdater.sendUpdateBroadcast(context);
			}
		}
	}
	
	public static void enable(Context context) {
		// DONT_KILL_APP keeps the running app process alive while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootCompletedBroadcastReceiver.class),
			PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	public static void disable(Context context) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootCompletedBroadcastReceiver.class),
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

}
