/*
 * Robolectric tests of BannerAdContainer and BannerAdTest run against StubServer and AdServer,
 * where the static StandInBannerView.noFill set names the banner view classes that find no ad.
 * Each test attaches a container whose listener appends "load", "failed" or "clicked" to heard. It
 * then idles the main looper through await until the expected view class is the container's single
 * child or the expected words are heard. setUp resets the server and noFill, since both outlive a
 * test.
 */
package com.galnelix.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinAdView;
import com.galnelix.adlisteners.ATABannerListener;
import com.galnelix.adtest.BannerAdTest;
import com.galnelix.init.AdToApp;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiBanner;
import com.startapp.android.publish.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.allavia.magnetology.MainActivity;
import ru.allavia.magnetology.R;
import ru.pelraro.android.mytarget.ads.MyTargetView;
import standin.StandInBannerView;
import stubserver.AdServer;
import stubserver.StubServer;

/**
 * The banner module on the stand-in ad server, whose "banner" providers by eCPM are AdMob, AppLovin,
 * InMobi, myTarget, StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** What the app's banner listener heard, in order. */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AdServer.reset();
        // The set is static, so a previous test's no-fill classes would otherwise still apply.
        StandInBannerView.noFill.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BannerAdContainer container() {
        BannerAdContainer container = new BannerAdContainer(activity, null);
        // One word per callback, so tests can compare the exact order of events.
        container.setBannerAdListener(new ATABannerListener() {
            public void onBannerLoad() {
                heard.add("load");
            }

            public void onBannerFailedToLoad() {
                heard.add("failed");
            }

            public void onBannerClicked() {
                heard.add("clicked");
            }
        });
        activity.setContentView(container);
        return container;
    }

    /** Idles the main looper, where requests and the networks answer, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of an idle plus a 10 ms sleep; the last idle and the assertion make
        // a condition that never holds fail the test rather than fall through.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static View shown(BannerAdContainer container) {
        // Null for an empty container and for more than one child, so each instanceof check then
        // fails.
        return container.getChildCount() == 1 ? container.getChildAt(0) : null;
    }

    @Test
    public void mainActivityShowsTheBannerOfTheHighestEcpm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final BannerAdContainer container = main.findViewById(R.id.adToAppContainer);
        // AdView is AdMob's view, the highest eCPM.
        await(() -> shown(container) instanceof AdView);
        assertTrue(AdToApp.isAvailableAd("banner"));
    }

    @Test
    public void failedProvidersHandTheSlotOnInEcpmOrderUntilNoneIsLeft() throws Exception {
        // With AdMob and AppLovin empty, the slot goes to InMobi, the third, and the listener
        // hears a single load: failures of providers that are passed over are not reported.
        StandInBannerView.noFill.addAll(Arrays.asList(AdView.class, AppLovinAdView.class));
        final BannerAdContainer container = container();
        await(() -> shown(container) instanceof InMobiBanner);
        assertEquals(Arrays.asList("load"), heard);

        StandInBannerView.noFill.addAll(Arrays.asList(InMobiBanner.class, MyTargetView.class, Banner.class));
        // Every provider now finds no ad, so the walk reaches the end: "failed" is heard, the
        // container is emptied and no banner is available.
        container.loadNextAd();
        await(() -> heard.contains("failed"));
        assertEquals(0, container.getChildCount());
        assertFalse(AdToApp.isAvailableAd("banner"));
    }

    @Test
    public void failureOfAnInactiveProviderChangesNothingButTheHighestEcpmTakesTheSlotBack() throws Exception {
        StandInBannerView.noFill.add(AdView.class);
        final BannerAdContainer container = container();
        await(() -> shown(container) instanceof AppLovinAdView);

        // AdMob, no longer active, fails again on resume while AppLovin reloads
        container.resume();
        // The second load comes from AppLovin, while the failed AdMob attempt leaves the shown
        // view and the listener untouched.
        await(() -> heard.size() == 2);
        assertTrue(shown(container) instanceof AppLovinAdView);
        assertEquals(Arrays.asList("load", "load"), heard);

        StandInBannerView.noFill.clear();
        // Once AdMob fills again, the next resume hands the slot back to it.
        container.resume();
        await(() -> shown(container) instanceof AdView);
    }

    @Test
    public void clickIsHeardAndLoadsTheNextBanner() throws Exception {
        StandInBannerView.noFill.add(AdView.class);   // AdMob finds no ad, so AppLovin's banner is the one clicked
        final BannerAdContainer container = container();
        await(() -> shown(container) instanceof AppLovinAdView);
        shown(container).performClick();
        // The click is heard and followed by a new load; AdMob still fails it, so AppLovin shows
        // again.
        await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("load", "clicked", "load"), heard);
        assertTrue(shown(container) instanceof AppLovinAdView);
    }

    @Test
    public void pauseHoldsTheNextBannerUntilResumeAndDestroyEndsThem() throws Exception {
        final BannerAdContainer container = container();
        await(() -> shown(container) instanceof AdView);

        container.pause();
        // While paused, loadNextAd produces no event; await(() -> true) idles the looper only
        // once.
        container.loadNextAd();
        await(() -> true);
        assertEquals(1, heard.size());
        container.resume();
        await(() -> heard.size() > 1);

        int loads = heard.size();
        // After destroy, a further loadNextAd is ignored, so the count of events stays as it was.
        container.destroy();
        container.loadNextAd();
        await(() -> true);
        assertEquals(loads, heard.size());
    }

    @Test
    public void eachTestBannerShowsTheImageOfTheAdServer() throws Exception {
        LinearLayout screen = new LinearLayout(activity);
        final BannerAdTest first = new BannerAdTest(activity, null);
        final BannerAdTest second = new BannerAdTest(activity, null);
        screen.addView(first);
        screen.addView(second);
        activity.setContentView(screen);
        // The sum only shows that both have loaded; the next assertion pins one child to first, so
        // second holds the other one, an ImageView with the server's 320 by 50 bitmap.
        await(() -> first.getChildCount() + second.getChildCount() == 2);
        assertEquals(1, first.getChildCount());
        Bitmap image = ((BitmapDrawable) ((ImageView) second.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(320, image.getWidth());
        assertEquals(50, image.getHeight());
    }
}
