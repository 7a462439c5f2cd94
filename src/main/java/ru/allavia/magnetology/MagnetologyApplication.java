package ru.allavia.magnetology;

import android.app.Application;

import ru.allavia.magnetology.billing.BillingHelper;

/**
 * Keeps the billing helper for the life of the process, so it outlives the activity.
 */
public class MagnetologyApplication extends Application {
    private BillingHelper billingHelper;

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public void setBillingHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }
}
