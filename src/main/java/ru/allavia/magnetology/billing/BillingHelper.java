package ru.allavia.magnetology.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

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

    private static BillingHelper instance;

    private final Context context;
    private final boolean debug;
    private InAppBillingService service;
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * publicKey is the key of the store's purchase signatures; purchases are checked by the app
     * (MainActivity.verifyPurchase), so it is not used here. debug logs each step.
     */
    public static void init(Context context, String publicKey, boolean debug) {
        instance = new BillingHelper(context, debug);
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    private BillingHelper(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        service = InAppBillingService.bind(context);
        int response = service.isBillingSupported();
        logDebug("Billing supported: " + response);
        listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
    }

    public void queryInventory(OnInventoryQueryListener listener) {
        BillingInventory inventory = new BillingInventory();
        try {
            for (String purchaseData : service.getPurchases()) {
                inventory.addPurchase(new Purchase(purchaseData));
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
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(service.getBuyIntent(sku, payload), requestCode);
    }

    /**
     * Returns false for a result that is not the answer to the pending purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        int response = (data != null) ? data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0) : BillingResult.BAD_RESPONSE;
        if (resultCode != Activity.RESULT_OK || response != 0) {
            listener.onPurchaseFinished(new BillingResult(response != 0 ? response : BillingResult.BAD_RESPONSE, "Purchase not completed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
            listener.onPurchaseFinished(new BillingResult(0, "Purchase successful."), purchase);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.BAD_RESPONSE, "Bad purchase data."), null);
        }
        return true;
    }

    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = service.consumePurchase(purchase.getToken());
        listener.onConsumeFinished(purchase, new BillingResult(response, response == 0 ? "Consumed." : "Not consumed."));
    }

    private void logDebug(String message) {
        if (debug) {
            Log.d("ru.allavia.magnetology", "IAB helper: " + message);
        }
    }
}
