/*
 * Part of the ad networks' stand-ins: the shared part of their banner views (AdMob AdView,
 * AppLovinAdView, InMobiBanner, myTarget MyTargetView, StartApp Banner). A load ends
 * on the main looper and shows a plain solid banner in the network's colour; a tap on it is the
 * ad's click. A test may add a view class to noFill to see that network's loads fail.
 */
package standin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public abstract class StandInBannerView extends FrameLayout {

    /** View classes whose network has no banner to give. */
    public static final Set<Class<?>> noFill = new HashSet<>();

    private final int color;
    private boolean loading;
    private boolean paused;
    private boolean pending;
    private boolean destroyed;

    protected StandInBannerView(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        this.color = color;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
    }

    /** Starts a load; a paused view ends it when resumed, a destroyed one never. */
    protected void requestAd() {
        loading = true;
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                finishLoad();
            }
        });
    }

    private void finishLoad() {
        if (destroyed) {
            return;
        }
        if (paused) {
            pending = true;
            return;
        }
        loading = false;
        if (noFill.contains(getClass())) {
            onAdFailed();
            return;
        }
        if (getChildCount() == 0) {
            View banner = new View(getContext());
            banner.setBackgroundColor(color);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
        }
        onAdLoaded();
    }

    protected boolean isLoading() {
        return loading;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pending) {
            pending = false;
            finishLoad();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    protected abstract void onAdLoaded();

    protected abstract void onAdFailed();

    protected abstract void onAdClicked();
}
