/*
 * Stand-in for the store's in-app billing service (Google Play: a host, not part of the app). It
 * answers unpaid: it holds no purchases, and its purchase screen ends without a purchase (the user
 * cancels). Only a test's own call gives it a purchase: addPurchaseForTest (the store holds one)
 * or payForTest (the user pays on the next purchase screen). Each purchase is handed over with its
 * signature beside its data, as the store does; the stand-in has no key and cannot sign, so the
 * signature is empty. It serves the one app that binds it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final InAppBillingService instance = new InAppBillingService();

    /** The purchases the store holds, each as its data, by purchase token. */
    private final Map<String, String> purchases = new LinkedHashMap<>();
    private boolean userPays;
    private int orders;

    private InAppBillingService() {
    }

    public static InAppBillingService bind(Context context) {
        return instance;
    }

    public int isBillingSupported() {
        return RESULT_OK;
    }

    /** The purchases the store holds: their data and, side by side, their signatures. */
    public synchronized Bundle getPurchases() {
        Bundle owned = new Bundle();
        owned.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(purchases.values()));
        owned.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<>(Collections.nCopies(purchases.size(), "")));
        return owned;
    }

    /** The intent of the store's purchase screen for sku. */
    public Intent getBuyIntent(String sku, String developerPayload) {
        return new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
    }

    /** The store's purchase screen: how it ends for buyIntent, the result that the app's activity gets. */
    public static Instrumentation.ActivityResult purchaseScreenResult(Intent buyIntent) {
        synchronized (instance) {
            if (!instance.userPays) {
                return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                        new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED));
            }
            instance.userPays = false;
            String data = instance.addPurchase(buyIntent.getStringExtra("productId"),
                    buyIntent.getStringExtra("developerPayload"));
            return new Instrumentation.ActivityResult(Activity.RESULT_OK,
                    new Intent().putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, data)
                            .putExtra(INAPP_DATA_SIGNATURE, ""));
        }
    }

    public synchronized int consumePurchase(String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    public static void addPurchaseForTest(String sku) {
        synchronized (instance) {
            instance.addPurchase(sku, "");
        }
    }

    public static void payForTest() {
        synchronized (instance) {
            instance.userPays = true;
        }
    }

    /** Back to unpaid: no purchases, and the next purchase screen is cancelled. */
    public static void resetForTest() {
        synchronized (instance) {
            instance.purchases.clear();
            instance.userPays = false;
        }
    }

    private String addPurchase(String sku, String developerPayload) {
        String token = "token." + (++orders);
        try {
            String data = new JSONObject().put("orderId", "order." + orders).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            purchases.put(token, data);
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
