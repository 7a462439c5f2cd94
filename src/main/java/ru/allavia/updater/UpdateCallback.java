/*
 * Callback through which UpdateChecker reports the outcome of one update check.
 */
package ru.allavia.updater;

public interface UpdateCallback {

	public void onSuccess();
	public void onFailure(String message);
}
