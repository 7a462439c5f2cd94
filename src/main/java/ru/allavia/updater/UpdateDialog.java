/*
 * Shows the update prompt described by the extras UpdateChecker packs into an Intent. newInstance
 * stores that Intent in the fragment arguments, so it is available again when the fragment is
 * re-created. onCreateDialog reads it back and adds only the title, message and buttons that are
 * non-null. When no cancel title is given, onCreateDialog sets finishOnBack; onResume, which runs
 * afterwards, then makes Back finish the host activity.
 */
package ru.allavia.updater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UpdateDialog extends DialogFragment {
	/**
	 * Set in onCreateDialog, read in onResume. It is not saved in state, but onCreateDialog runs
	 * again on re-creation and sets it anew.
	 */
	private boolean finishOnBack = false;

	public static DialogFragment newInstance(Intent data) {
		UpdateDialog dialogFragment = new UpdateDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("holder", data);
		dialogFragment.setArguments(bundle);

		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taps outside the dialog do not close it; Back still does unless the key listener below
		// takes over.
		getDialog().setCanceledOnTouchOutside(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (finishOnBack) {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						handled = true;

						// Back arrives as a down event and then an up event. Both are consumed, so
						// the dialog never handles Back itself, and the activity finishes on the
						// up event only, i.e. once per press.
						if (event.getAction() != KeyEvent.ACTION_DOWN) {
							getActivity().finish();
						}
					}

					return handled;
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		Intent data = getArguments().getParcelable("holder");
		final String title = data.getStringExtra("title");
		final String message = data.getStringExtra("message");
		final String updateButtonTitle = data.getStringExtra("update_button_title");
		final String cancelButtonTitle = data.getStringExtra("cancel_button_title");
		final String appId = data.getStringExtra("new_version_app_id");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null) {
			builder.setTitle(title);
		}

		if (message != null) {
			builder.setMessage(message);
		}

		if (updateButtonTitle != null) {
			builder.setPositiveButton(updateButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 0 means Google Play services are available on the device
					boolean googlePlayMarketAvailable = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0;
					int resId = googlePlayMarketAvailable ? ResourceIds.StringIds.app_market_link : ResourceIds.StringIds.app_web_link;

					// The chosen string takes one format argument. A missing new_version_app_id
					// therefore links to the running app's own package.
					String link = getString(resId, appId != null ? appId : getActivity().getPackageName());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

					// If no installed app can open the link, startActivity throws
					// ActivityNotFoundException.
					startActivity(i);
				}
			});
		}

		if (cancelButtonTitle != null) {
			finishOnBack = false;
			builder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			finishOnBack = true;
		}

		return builder.create();
	}
}
