/*
 * Waits for connectivity on behalf of the widgets: Widget.syncData enables this receiver when it
 * finds no network and disables it once a sync can start. When connectivity changes and a network
 * is active, it sends the widget update broadcast. Widget then redraws and, if its value is still
 * invalid, tries syncing again.
 */
package ru.allavia.magnetology.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import ru.allavia.magnetology.widget.WidgetUpdater;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Any active network counts as established; a change that leaves none is ignored.
			boolean isNetworkActive = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null;
			if(isNetworkActive) {
				Log.d("ru.allavia.magnetology", "Network state changed: Connection established");
				
				// refresh widgets
				int[] currentWidgetIds = WidgetUpdater.getWidgetIds(context);
				// With no widgets placed there is nothing to refresh, so nothing is sent.
				if(currentWidgetIds.length > 0) {
					WidgetUpdater.sendUpdateBroadcast(context);
				}
			}
		}
	}
	
	public static void enable(Context context) {
        ComponentName receiver = new ComponentName(context, NetworkStateBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

	public static void disable(Context context) {
        ComponentName receiver = new ComponentName(context, NetworkStateBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
