/*
 * Checks that ads stay on unless a purchase with a verified signature arrives. A stored purchase
 * reported by InAppBillingService at startup does not turn ads off. Purchases started from
 * AdDisableDialog's positive button, whether unpaid, paid or answered with made-up data, also
 * leave AppPreferences.isAdDisabled false. The store side is driven through InAppBillingService's
 * test hooks, and tearDown resets them. Both rates are 1, so "VV" is the state expected whenever
 * ads stay on.
 */
package ru.allavia.magnetology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import ru.allavia.magnetology.util.AppPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product id of the ad-removal purchase, used for the stored purchase and for the made-up
     * purchase JSON.
     */
    private static final String AD_DISABLE = "ru.allavia.magnetology.ad_disable";

    private Context app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Rate 1 for both kinds, so both containers show on every resume while ads are on.
        AppPreferences.setAdAdmobRate(app, 1);
        AppPreferences.setAdToAppRate(app, 1);
    }

    @After
    public void tearDown() {
        // InAppBillingService keeps purchases in static state, so it is cleared between tests.
        InAppBillingService.resetForTest();
    }

    @Test
    public void purchaseTheStoreHoldsWithoutAVerifiedSignatureLeavesAdsOn() {
        // The flag starts as true, so the assertion shows that startup turns it back off when the
        // held purchase does not verify.
        AppPreferences.setAdDisabled(app, true);
        InAppBillingService.addPurchaseForTest(AD_DISABLE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppPreferences.isAdDisabled(app));
        assertEquals("VV", AdsTest.shown(activity));
    }

    @Test
    public void adDisableDialogStartsPurchaseAndNoUnverifiedOneHidesAds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Closing an interstitial brings up AdDisableDialog; its positive button starts the first
        // purchase request.
        InterstitialListener.notifyInterstitialClosed("image", "AdMob");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AdDisableDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unpaid: the store's screen ends without a purchase.
        finishPurchaseScreen(activity, null);
        // Paid at the store, and made-up purchase data: neither signature verifies.
        InAppBillingService.payForTest();
        // The dialog has already handled one click, so the activity's handler is called directly
        // to start the second and third requests.
        activity.onDialogPositiveClick(dialog);
        finishPurchaseScreen(activity, null);
        activity.onDialogPositiveClick(dialog);
        // Reports success with the right product id, but the signature string does not verify, so
        // ads must stay on.
        finishPurchaseScreen(activity, new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                .putExtra(InAppBillingService.INAPP_PURCHASE_DATA, "{\"productId\":\"" + AD_DISABLE + "\",\"purchaseToken\":\"t\"}")
                .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, "c2lnbmVk"));

        assertFalse(AppPreferences.isAdDisabled(app));
        assertEquals("VV", AdsTest.shown(activity));
    }

    /** The host's part: the store's purchase screen, or madeUp as a paid answer, answers the activity that started it. */
    private static void finishPurchaseScreen(MainActivity activity, Intent madeUp) {
        // Takes the next recorded start-for-result, so each call answers exactly one purchase
        // request; if none was started, started is null and the test fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Every purchase request must use request code 10001.
        assertEquals(10001, started.requestCode);
        Instrumentation.ActivityResult result = madeUp != null ? new Instrumentation.ActivityResult(Activity.RESULT_OK, madeUp)
                : InAppBillingService.purchaseScreenResult(started.intent);
        // Sends the result back through the activity's onActivityResult path, as the system would
        // when the store screen closes.
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultData());
    }
}
