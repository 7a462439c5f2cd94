package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnelix.adlisteners.ATABannerListener;
import com.galnelix.adlisteners.BannerAdListener;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.init.AdTypeInitializerBase;

/**
 * The banner slot of an activity's layout. Once built, it starts the banner module with the
 * server's "banner" settings and shows the banner of the provider its manager makes active. The
 * context must be the Activity.
 */
public class BannerAdContainer extends LinearLayout {

    public AdToAppBanner manager;
    public BannerAdListener listener;

    public BannerAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new AdToAppBanner(this);
        listener = new BannerAdListener(this);
        AdToAppContext.setContext(context);
        AdTypeInitializerBase.initializeSDK((Activity) context, "banner", manager);
    }

    public void setBannerAdListener(ATABannerListener bannerListener) {
        listener.events = bannerListener;
    }

    public void loadNextAd() {
        manager.loadNextAd();
    }

    public void pause() {
        manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
    }

    public void resume() {
        manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
    }

    public void destroy() {
        manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
    }
}
