package ru.allavia.magnetology.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.services.ActionResultReceiver;
import ru.allavia.magnetology.services.ActionService;

/**
 * Callback for refreshes started by Widget. A CMD_REFRESH_DATA that brought values asks all widgets
 * to redraw from the newly saved data (a failed one would make the widget sync again at once).
 */
class WidgetActionResultReceiver extends Intent implements ActionResultReceiver.ResultCallback {

	private Context context;
	
	public WidgetActionResultReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onResult(int resultCode, Bundle resultData) {
		switch(resultCode) {
			case ActionService.CMD_REFRESH_DATA: {
				DailyValues dailyValues = resultData.getParcelable(ActionService.EXTRA_ACTION_RESULT_DATA);
				if(dailyValues != null && dailyValues.getValues().size() > 0) {
					updateWidgets();
				}
				break;
			}
		}
	}
	
	private void updateWidgets() {
		WidgetUpdater.sendUpdateBroadcast(context);
	}

}
