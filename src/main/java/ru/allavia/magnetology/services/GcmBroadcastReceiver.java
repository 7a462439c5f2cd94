/*
 * Handles incoming GCM messages in two ways. A message with a title is shown as a notification
 * that opens MainActivity. A message without a title but with data_changed set to true starts a
 * CMD_REFRESH_DATA run of ActionService, with this receiver as its callback. When the reply
 * arrives, it broadcasts a data-changed message inside the app and asks the widgets to redraw.
 * appContext and actionIntent are filled in on the sync path and read later by requestDataSync and
 * onResult.
 */
package ru.allavia.magnetology.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.allavia.magnetology.MainActivity;
import ru.allavia.magnetology.R;
import ru.allavia.magnetology.util.AppPreferences;
import ru.allavia.magnetology.util.Utils;
import ru.allavia.magnetology.widget.WidgetUpdater;

public class GcmBroadcastReceiver extends BroadcastReceiver implements ActionResultReceiver.ResultCallback {

	/**
	 * Kept from onReceive because onResult has no Context parameter, so it must be set before the
	 * service replies.
	 */
	private Context appContext;
	private NotificationManager notificationManager;
	private Intent actionIntent;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String title = extras.getString("title");
				
				if(title == null) {
					String dataChanged = extras.getString("data_changed");
					// data_changed matches case-insensitively, so True or TRUE also trigger a
					// sync; any other value is ignored.
					if(dataChanged != null && dataChanged.equalsIgnoreCase("true")) {
						// spawn sync request
						appContext = context;
						actionIntent = ActionService.createIntentWithCallback(context, this);
						requestDataSync(context);
					}
				} else {
					showNotification(context, title);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String text) {
		if(text != null) {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			//create notification object
			
			String notificationSoundUri = AppPreferences.getNotificationSound(context);
			Uri soundUri = null;
			// A missing stored preference plays the system default sound, an empty string plays
			// nothing, and any other value is parsed as a sound URI.
			if(notificationSoundUri == null) {
				soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
			} else {
				if(notificationSoundUri.isEmpty()) {
					// user has chosen 'no sound'
					soundUri = null;
				} else {
					soundUri = Uri.parse(notificationSoundUri);
				}
			}
			
			Notification.Builder notificationBuilder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
	            .setContentTitle(context.getString(R.string.app_name))
	            .setAutoCancel(true)
	            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
	            .setContentText(text)
	            .setSound(soundUri);
			
			notificationBuilder.setContentIntent(pendingIntent);
			
			// Big text style lets long messages expand on API 16 and later; older versions fall
			// back to the deprecated getNotification.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
				bigTextStyle.bigText(text);
				notificationBuilder.setStyle(bigTextStyle);
				// The fixed id 123 means each new message replaces the previous notification
				// rather than stacking.
				notificationManager.notify(123, notificationBuilder.build());
			} else {
				notificationManager.notify(123, notificationBuilder.getNotification());
			}
		}
	}
	
	private void requestDataSync(Context context) {
		// When the device is offline the request is dropped here, and nothing in this class
		// retries it.
		if(Utils.isNetworkAvailable(context.getApplicationContext())) {
			ActionService.clearExtras(actionIntent);

			int tzHoursOffset = Utils.getTimeZoneOffsetHours();

			actionIntent.putExtra(ActionService.PARAM_COMMAND, ActionService.CMD_REFRESH_DATA);
			actionIntent.putExtra(ActionService.PARAM_TZ_HOURS_OFFSET, tzHoursOffset);
			context.startService(actionIntent);
		}
	}

	@Override
	public void onResult(int resultCode, Bundle resultData) {
		// resultCode is the command ActionService ran. Only a refresh reply is acted on, whatever
		// data it carried.
		switch(resultCode) {
			case ActionService.CMD_REFRESH_DATA: {
				// send broadcast message to inform that data changed
				Intent i = new Intent("message.broadcast.receiver");
				i.putExtra("message.broadcast", "data_changed");
				appContext.sendBroadcast(i);
				
				WidgetUpdater.sendUpdateBroadcast(appContext);
				break;
			}
		}
	}

}
