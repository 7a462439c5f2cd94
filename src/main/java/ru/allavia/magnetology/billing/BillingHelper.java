/*
 * One process-wide helper, set by init and read through getInstance, wraps the bound billing
 * service. startSetup binds the service. queryInventory, launchPurchaseFlow and consume all call
 * the service, so they need setup first or they fail on a null service. A purchase is reported as
 * owned only after verifyPurchase accepts it, whether it comes from the owned-purchases list or
 * from a finished purchase screen. Between calls the helper keeps only the pending flow's request
 * code and listener, which are cleared once its answer arrives.
 */
package ru.allavia.magnetology.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service: setup, the purchases it holds, the purchase flow
 * (its screen answers through the activity's onActivityResult) and consumption. Listeners are
 * called on the calling thread.
 */
public class BillingHelper {
    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryQueryListener {
        void onInventoryQueryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Null until init runs; each later init replaces it.
     */
    private static BillingHelper instance;

    private final Context context;
    private final String publicKey;
    private final boolean debug;
    private InAppBillingService service;
    /**
     * Together with purchaseListener, it describes the one pending purchase flow; a second launch
     * overwrites the first.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * publicKey is the key of the store's purchase signatures (base64 X.509); a purchase whose
     * signature it does not verify is not taken as paid. debug logs each step.
     */
    public static void init(Context context, String publicKey, boolean debug) {
        instance = new BillingHelper(context, publicKey, debug);
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    private BillingHelper(Context context, String publicKey, boolean debug) {
        // The application context is kept so the static instance does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
        this.debug = debug;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Each call binds again and replaces the previous service.
        service = InAppBillingService.bind(context);
        int response = service.isBillingSupported();
        logDebug("Billing supported: " + response);
        // Response 0 counts as success; any other value is passed through as the result code.
        listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
    }

    public void queryInventory(OnInventoryQueryListener listener) {
        BillingInventory inventory = new BillingInventory();
        Bundle owned = service.getPurchases();
        List<String> purchases = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        // A purchase whose signature fails is skipped and the query goes on, but one unreadable
        // purchase JSON ends the whole query with BAD_RESPONSE and a null inventory.
        try {
            // The two lists are parallel: signature i belongs to purchase i.
            for (int i = 0; i < purchases.size(); i++) {
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(purchases.get(i)));
                }
            }
        } catch (JSONException e) {
            listener.onInventoryQueryFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Bad purchase data."), null);
            return;
        }
        listener.onInventoryQueryFinished(new BillingResult(0, "Inventory refreshed."), inventory);
    }

    /**
     * Starts the store's purchase screen; the listener gets its answer once the activity hands
     * its result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String payload) {
        logDebug("Purchase flow: " + sku);
        // Stored so that handleActivityResult can match the activity's answer to this flow.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(service.getBuyIntent(sku, payload), requestCode);
    }

    /**
     * Returns false for a result that is not the answer to the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code belongs to another screen. Once the pending flow is answered
        // its listener is null, so the same result arriving again is refused.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so a flow is answered only once, even if the
        // listener starts a new one.
        purchaseListener = null;

        // With no data intent the response is BAD_RESPONSE, and a missing RESPONSE_CODE extra
        // reads as 0. For example, if the user backs out with RESULT_CANCELED and response 0, the
        // next branch still reports BAD_RESPONSE.
        int response = (data != null) ? data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0) : BillingResult.BAD_RESPONSE;
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // A zero response with a non-OK result code would read as success, so BAD_RESPONSE is
            // put in its place.
            listener.onPurchaseFinished(new BillingResult(response != 0 ? response : BillingResult.BAD_RESPONSE, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        // Verification comes before parsing, so data without a valid signature never becomes a
        // Purchase.
        if (!verifyPurchase(purchaseData, data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE))) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData);
            listener.onPurchaseFinished(new BillingResult(0, "Purchase successful."), purchase);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        // Consumption goes by the purchase token, not by the sku.
        int response = service.consumePurchase(purchase.getToken());
        listener.onConsumeFinished(purchase, new BillingResult(response, response == 0 ? "Consumed." : "Not consumed."));
    }

    /**
     * True when signature is the store's signature of purchaseData (SHA1withRSA under publicKey).
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // With no key or no signature there is nothing to check against, so the purchase is
        // refused rather than accepted.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            logDebug("Purchase without key or signature.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is decoded from base64 and rebuilt on every check.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        if (debug) {
            // Uses the app package name as its tag and logs only when init was given debug true.
            Log.d("ru.allavia.magnetology", "IAB helper: " + message);
        }
    }
}
