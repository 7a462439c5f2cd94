/*
 * The title and message are kept in the fragment's arguments because the system recreates a
 * fragment with its no-argument constructor. The host is taken as the listener in onAttach, and
 * each button hands the fragment itself back, so one host can tell which dialog answered.
 */
package ru.allavia.magnetology;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether to turn ads off; the answer goes to the host activity, which must implement
 * AdDisableDialogListener.
 */
public class AdDisableDialog extends DialogFragment {
    public interface AdDisableDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private AdDisableDialogListener listener;

    /**
     * The text goes into the arguments rather than fields, so it survives the fragment being
     * recreated after a configuration change.
     */
    public static AdDisableDialog newInstance(String title, String message) {
        AdDisableDialog fragment = new AdDisableDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the listener.
        // It runs on every attach, so a recreated activity replaces the old one as listener.
        listener = (AdDisableDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.turn_off_ad_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the fragment itself so one listener can tell which dialog
                        // answered.
                        listener.onDialogPositiveClick(AdDisableDialog.this);
                    }
                })
                .setNegativeButton(R.string.turn_off_ad_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogNegativeClick(AdDisableDialog.this);
                    }
                })
                .create();
    }
}
