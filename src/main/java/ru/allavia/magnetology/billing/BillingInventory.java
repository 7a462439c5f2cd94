package ru.allavia.magnetology.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the store holds for this app, by sku.
 */
public class BillingInventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Returns null when the store holds no purchase of sku.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
