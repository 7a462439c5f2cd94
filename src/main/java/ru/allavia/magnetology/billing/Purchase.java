/*
 * Parses one purchase's JSON once in the constructor and keeps the fields read-only. productId and
 * purchaseToken are required, so a missing one throws JSONException. A missing purchaseState reads
 * as 0 and a missing developerPayload as an empty string.
 */
package ru.allavia.magnetology.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its purchase data JSON).
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String payload;
    private final String token;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        purchaseState = json.optInt("purchaseState");
        payload = json.optString("developerPayload");
        token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    /**
     * 0 purchased, 1 cancelled, 2 refunded.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Package-private: only the billing classes read the token, which consume needs.
     */
    String getToken() {
        return token;
    }
}
