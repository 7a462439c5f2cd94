package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.galnelix.adlisteners.InterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ru.allavia.magnetology.billing.BillingHelper;
import ru.allavia.magnetology.util.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String AD_DISABLE = "ru.allavia.magnetology.ad_disable";

    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setAdAdmobRate(app, 1);
        AppPreferences.setAdToAppRate(app, 1);
    }

    @After
    public void tearDown() {
        InAppBillingService.resetForTest();
    }

    @Test
    public void inventoryTurnsAdsOffOnlyWhenStoreHoldsThePurchase() {
        AppPreferences.setAdDisabled(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppPreferences.isAdDisabled(app));
        assertEquals("VV", AdsTest.shown(activity));

        ((MagnetologyApplication) app).setBillingHelper(null);
        InAppBillingService.addPurchaseForTest(AD_DISABLE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppPreferences.isAdDisabled(app));
        assertEquals("GG", AdsTest.shown(activity));
    }

    @Test
    public void adDisableDialogStartsPurchaseAndOnlyAPaidOneHidesAllAds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InterstitialListener.notifyInterstitialClosed("image", "AdMob");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AdDisableDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unpaid: the store's screen ends without a purchase.
        finishPurchaseScreen(activity);
        assertFalse(AppPreferences.isAdDisabled(app));
        assertEquals("VV", AdsTest.shown(activity));

        InAppBillingService.payForTest();
        activity.onDialogPositiveClick(dialog);
        finishPurchaseScreen(activity);
        assertTrue(AppPreferences.isAdDisabled(app));
        assertEquals("GG", AdsTest.shown(activity));
    }

    @Test
    public void otherPurchasedItemIsConsumed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BillingHelper.OnPurchaseFinishedListener listener = ReflectionHelpers.getField(activity, "purchaseFinishedListener");
        InAppBillingService.payForTest();
        BillingHelper.getInstance().launchPurchaseFlow(activity, "ru.allavia.magnetology.other", 10001, listener, "");
        finishPurchaseScreen(activity);

        assertTrue(InAppBillingService.bind(app).getPurchases().isEmpty());
        assertFalse(AppPreferences.isAdDisabled(app));
    }

    /** The host's part: the store's purchase screen answers the activity that started it. */
    private static void finishPurchaseScreen(MainActivity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        Instrumentation.ActivityResult result = InAppBillingService.purchaseScreenResult(started.intent);
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultData());
    }
}
