/*
 * Bridges results from ActionService back to a caller: the service calls send, and the result goes
 * to an optional ResultCallback. With no listener set, results are dropped.
 */
package ru.allavia.magnetology.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ActionResultReceiver extends ResultReceiver {

	private ResultCallback listener;

	public ActionResultReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}
	
	public interface ResultCallback {
		public void onResult(int resultCode, Bundle resultData);
	}

}
