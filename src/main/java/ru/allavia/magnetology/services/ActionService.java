/*
 * Runs app commands on the IntentService worker thread and reports each one back through the
 * ActionResultReceiver parcelled into the intent. Callers build the intent with
 * createIntentWithCallback, may call clearExtras, and then put a COMMAND code and its parameters.
 * onHandleIntent dispatches on that code to small helpers that wrap DailyValuesStore,
 * AdSettingsStore, GcmRegistrar or WidgetUpdater. The reply's result code is the command itself,
 * so callbacks switch on it. Any COMMAND_PARAM value is echoed back in the result bundle.
 */
package ru.allavia.magnetology.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.crash.reporting.ErrorLogger;

import java.util.Set;

import ru.allavia.magnetology.util.GcmRegistrar;
import ru.allavia.magnetology.data.AdSettingsStore;
import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.data.DailyValuesStore;
import ru.allavia.magnetology.widget.WidgetUpdater;

public class ActionService extends IntentService {

	public static Intent createIntent(Context ctx) {
		return createIntentWithCallback(ctx, null);
	}
	
	/**
	 * The Handler made here binds to the calling thread's Looper, so the callback runs on that
	 * thread, and that thread must have a Looper. A null callback is allowed: the service still
	 * replies, but the receiver discards the result.
	 */
	public static Intent createIntentWithCallback(Context ctx, ActionResultReceiver.ResultCallback callback) {
		ActionResultReceiver actionReceiver = new ActionResultReceiver(new Handler());
		actionReceiver.setListener(callback);
		
		Intent intent = new Intent(Intent.ACTION_SYNC, null, ctx, ActionService.class);
		intent.putExtra("action.result.receiver", actionReceiver);
		return intent;
	}
	
	/**
	 * Strips every extra except the result receiver, comparing the key case-insensitively, so an
	 * intent can be refilled with a new command and keep its callback. It expects the intent to
	 * carry extras, as one from createIntentWithCallback does.
	 */
	public static void clearExtras(Intent intent) {
		Set<String> keys = intent.getExtras().keySet();
		for(String key : keys) {
			if(!key.equalsIgnoreCase("action.result.receiver")) {
				intent.removeExtra(key);
			}
		}
	}
	
	public static final String EXTRA_ACTION_RESULT_RECEIVER = "action.result.receiver";

	public static final String EXTRA_ACTION_RESULT_DATA = "action.result.data";
	
	public static final String PARAM_COMMAND = "COMMAND";
	
	public static final String PARAM_REPLY_COMMAND = "COMMAND_PARAM";
	
	public static final String PARAM_TZ_HOURS_OFFSET = "tz_hours_offset";

	public static final String PARAM_NOTIFICATION_TOKEN = "token_id";
	
	public static final String PARAM_NOTIFICATION_KPI = "kpi";

	// command
	public static final int CMD_NONE = 0;
	
	public static final int CMD_REFRESH_DATA = 100;

	public static final int CMD_LOAD_LOCAL_DATA = 110;

	public static final int CMD_CLEAR_DATA = 120;

	public static final int CMD_REGISTER_FOR_NEWS_UPDATES = 129;
	
	public static final int CMD_REGISTER_NOTIFICATIONS = 130;
	
	public static final int CMD_LOAD_NOTIFICATION_KPI = 131;

	public static final int CMD_UNREGISTER_TOKEN = 132;

	public static final int CMD_LOAD_AD_SETTINGS = 133;

	public static final int CMD_UPDATE_WIDGET = 140;
	
	public ActionService() {
		this("action.service");
	}

	public ActionService(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Without a receiver the intent is ignored entirely, even its command.
		ResultReceiver receiver = intent.getParcelableExtra(EXTRA_ACTION_RESULT_RECEIVER);
		if (receiver != null) {
			int command = intent.getIntExtra(PARAM_COMMAND, CMD_NONE);
			if (command == CMD_NONE) {
				// A missing or zero COMMAND gets only an acknowledgement, with RESULT_OK and an
				// empty bundle.
				receiver.send(Activity.RESULT_OK, Bundle.EMPTY);
			} else {
				Bundle result;
				try {
					switch (command) {
						case CMD_LOAD_LOCAL_DATA: {
							int tzHoursOffset = intent.getIntExtra(PARAM_TZ_HOURS_OFFSET, 0);
							DailyValues dailyValues = getDailyValues(tzHoursOffset);
							result = new Bundle();
							result.putParcelable(EXTRA_ACTION_RESULT_DATA, dailyValues);
							break;
						}
						case CMD_REFRESH_DATA: {
							int tzHoursOffset = intent.getIntExtra(PARAM_TZ_HOURS_OFFSET, 0);
							DailyValues dailyValues = refreshDailyValues(tzHoursOffset);
							result = new Bundle();
							result.putParcelable(EXTRA_ACTION_RESULT_DATA, dailyValues);
							break;
						}
						case CMD_CLEAR_DATA: {
							clearData();
							result = new Bundle();
							break;
						}
						case CMD_REGISTER_NOTIFICATIONS: {
							int tzHoursOffset = intent.getIntExtra(PARAM_TZ_HOURS_OFFSET, 0);
							String token = intent.getStringExtra(PARAM_NOTIFICATION_TOKEN);
							// KPI defaults to 4 when the caller omits it. The time zone offset
							// defaults to 0, here and in the other cases.
							int kpi = intent.getIntExtra(PARAM_NOTIFICATION_KPI, 4);
							registerNotifications(tzHoursOffset, token, kpi);
							result = new Bundle();
							break;
						}
						case CMD_UNREGISTER_TOKEN: {
							String token = intent.getStringExtra(PARAM_NOTIFICATION_TOKEN);
							removeToken(token);
							result = new Bundle();
							break;
						}
						case CMD_LOAD_NOTIFICATION_KPI: {
							String token = intent.getStringExtra(PARAM_NOTIFICATION_TOKEN);
							int kpi = loadNotificationKpi(token);
							result = new Bundle();
							result.putInt(EXTRA_ACTION_RESULT_DATA, kpi);
							break;
						}
						case CMD_REGISTER_FOR_NEWS_UPDATES: {
							String token = GcmRegistrar.register(this);
							result = new Bundle();
							result.putString(EXTRA_ACTION_RESULT_DATA, token);
							break;
						}
						case CMD_UPDATE_WIDGET: {
							updateWidget();
							result = new Bundle();
							break;
						}
						case CMD_LOAD_AD_SETTINGS: {
							Bundle adParams = loadSettings();
							result = new Bundle();
							result.putBundle(EXTRA_ACTION_RESULT_DATA, adParams);
							break;
						}
						// Unknown command codes still get a reply, with an empty bundle, under
						// their own code.
						default: {
							result = new Bundle();
							break;
						}
					}
					// check for a reply command
					int replyCommand = intent.getIntExtra(ActionService.PARAM_REPLY_COMMAND, CMD_NONE);
					// Example: COMMAND=100 with COMMAND_PARAM=140 refreshes the data. The caller
					// then gets send(100, bundle), where the bundle holds the DailyValues under
					// action.result.data and 140 under COMMAND_PARAM.
					if(replyCommand != CMD_NONE) {
						result.putInt(ActionService.PARAM_REPLY_COMMAND, replyCommand);
					}
					receiver.send(command, result);
				} catch(Exception e) {
					// Any failure in a command or helper is logged and reported, and the caller
					// then receives no reply at all.
					e.printStackTrace();
					ErrorLogger.getInstance().reporter.sendError(e);
				}
			}
		}
	}
	
	private void registerNotifications(int tzHoursOffset, String token, int kpi) {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		store.registerNotifications(tzHoursOffset, token, kpi);
	}
	
	private int loadNotificationKpi(String token) {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		return store.getNotificationKpi(token);
	}
	
	private void removeToken(String token) {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		store.unregisterNotifications(token);
	}
	
	private Bundle loadSettings() {
		AdSettingsStore store = AdSettingsStore.getInstance(this);
		return store.loadAdSettings();
	}
	
	/**
	 * Fetches and then saves before returning, so the new values are stored before the reply is
	 * sent to any callback.
	 */
	private DailyValues refreshDailyValues(int tzHoursOffset) {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		DailyValues dailyValues = store.fetchDailyValues(tzHoursOffset);
		store.saveDailyValues(tzHoursOffset, dailyValues);
		return dailyValues;
	}
	
	/**
	 * Reads only what the store already holds and makes no fetch call, unlike CMD_REFRESH_DATA.
	 */
	private DailyValues getDailyValues(int tzHoursOffset) {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		return store.loadCachedDailyValues(tzHoursOffset);
	}
	
	private void clearData() {
		DailyValuesStore store = DailyValuesStore.getInstance(this);
		store.deleteExpiredValues();
	}
	
	private void updateWidget() {
		WidgetUpdater.sendUpdateBroadcast(this);
	}

}
