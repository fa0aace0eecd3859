package com.prilaren.nineties.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

/**
 * The app's link to the store: prices, purchases, and the products already owned. Every owned or
 * bought product goes to VipManager.
 */
public class BillingManager {
    private static final BillingManager instance = new BillingManager();

    private final BillingClient client = new BillingClient(VipManager::onPurchased);

    public static BillingManager getInstance() {
        return instance;
    }

    /** Restores VIP from the products the store says the user owns. */
    public void queryPurchases() {
        for (String sku : client.queryPurchases()) {
            VipManager.onPurchased(sku);
        }
    }

    String getPrice(String sku) {
        return client.getPrice(sku);
    }

    boolean purchase(Activity activity, String sku) {
        return client.launchBillingFlow(activity, sku);
    }
}
