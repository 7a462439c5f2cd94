/*
 * Part of the ad networks' stand-ins (AdMob, AppLovin, AdColony, InMobi, StartApp, myTarget): the plain
 * placeholder that they show in place of a full-screen ad (a dialog filled with one solid colour and the
 * network's name; a tap on it counts as a click on the ad, dismissing it closes the ad), and the hand-off
 * of their answers to the main looper.
 */
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdPlaceholder {

    private AdPlaceholder() {
    }

    /** Shows the placeholder; onClick (may be null) runs on each tap, onClose once when it is dismissed. */
    public static void show(Context context, String word, int color, final Runnable onClick, final Runnable onClose) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(32);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClose.run();
            }
        });
        dialog.show();
    }

    /** Runs a network's answer later on the main looper, as the networks answer loads asynchronously. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
