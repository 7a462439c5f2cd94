/*
 * Stand-in for the banner view of the myTarget SDK (an ad service; package as the app names it): a
 * plain view that "loads" a solid red banner for its slot on the main looper and reports to its
 * MyTargetViewListener.
 */
package ru.pelraro.android.mytarget.ads;

import android.content.Context;

import standin.StandInBannerView;

public class MyTargetView extends StandInBannerView {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context, null, 0xFFC62828);
    }

    public void init(int slotId) {
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        requestAd();
    }

    @Override
    protected void onAdLoaded() {
        listener.onLoad(this);
    }

    @Override
    protected void onAdFailed() {
        listener.onNoAd("No ad", this);
    }

    @Override
    protected void onAdClicked() {
        listener.onClick(this);
    }
}
