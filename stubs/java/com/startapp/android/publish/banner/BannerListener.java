/*
 * Stand-in for the banner listener of the StartApp SDK (an ad service): what the Banner stand-in
 * reports to.
 */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
