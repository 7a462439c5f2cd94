package ru.allavia.magnetology.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.allavia.magnetology.services.ActionResultReceiver;
import ru.allavia.magnetology.services.ActionService;

/**
 * Callback for refreshes started by Widget. A completed CMD_REFRESH_DATA asks all widgets to
 * redraw from the newly saved data.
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
				updateWidgets();
				break;
			}
		}
	}
	
	private void updateWidgets() {
		WidgetUpdater.sendUpdateBroadcast(context);
	}

}
