package com.galnelix.adlisteners;

/**
 * Events of the banner ads of a BannerAdContainer, on the main thread. Set it with
 * BannerAdContainer.setBannerAdListener.
 */
public interface ATABannerListener {

    /**A banner is loaded and shown in the container.*/
    void onBannerLoad();

    /**No provider of the priority list had a banner to show.*/
    void onBannerFailedToLoad();

    void onBannerClicked();
}
