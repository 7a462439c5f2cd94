/*
 * Stand-in for the StartApp SDK's StartAppAd (full-screen ad, in any mode, rewarded video among them):
 * loadAd answers later on the main looper (a failure when a test has set noFillForTest); showAd displays
 * the loaded ad as a plain placeholder (or tells that nothing was displayed): displayed when it appears,
 * clicked on a tap, and when it is dismissed the video listener hears the video completed and the ad is
 * hidden.
 */
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.video.VideoListener;

import standin.AdPlaceholder;

public class StartAppAd extends Ad {

    public static boolean noFillForTest = false;

    private final Context context;
    private VideoListener videoListener;
    private boolean ready;

    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(final AdEventListener listener) {
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (noFillForTest) {
                    errorMessage = "No ad to serve";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                } else {
                    ready = true;
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    /** The placeholder serves every mode alike. */
    public void loadAd(AdMode mode, AdEventListener listener) {
        loadAd(listener);
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void showAd(final AdDisplayListener listener) {
        if (!ready) {
            notDisplayedReason = "AD_NOT_READY";
            listener.adNotDisplayed(this);
            return;
        }
        ready = false;
        AdPlaceholder.show(context, "StartApp", 0xFFC62828, new Runnable() {
            @Override
            public void run() {
                listener.adClicked(StartAppAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.onVideoCompleted();
                }
                listener.adHidden(StartAppAd.this);
            }
        });
        listener.adDisplayed(this);
    }

    /** Nothing plays in the background, so there is nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }
}
