/*
 * Stand-in for the myTarget SDK's InterstitialAd (ru.pelraro.android.mytarget.ads) and its
 * InterstitialAdListener: load answers later on the main looper with an ad; show displays the loaded
 * ad as a plain placeholder: a tap is a click, and dismissing it dismisses the ad.
 * After destroy the ad reports nothing more.
 */
package ru.pelraro.android.mytarget.ads;

import android.content.Context;

import standin.AdPlaceholder;

public final class InterstitialAd {

    private final int slotId;
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = true;
                listener.onLoad(InterstitialAd.this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdPlaceholder.show(context, "myTarget " + slotId, 0xFF00838F, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss(InterstitialAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
