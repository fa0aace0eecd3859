package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store's billing client (the store is a service that is not rebuilt here). It
 * answers unpaid: a purchase fails and nothing is owned, unless a test's own call to
 * setPaidForTest says the user pays. It knows no prices unless a test sets them.
 */
public class BillingClient {

    public interface PurchaseListener {
        void onPurchased(String sku);
    }

    private static boolean paid;
    private static final Map<String, String> prices = new HashMap<>();
    private static final Set<String> owned = new LinkedHashSet<>();

    private final PurchaseListener listener;

    public BillingClient(PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether purchases go through. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
        if (!paidForTest) {
            owned.clear();
        }
    }

    /** For tests only: the store's price of a product. */
    public static void setPriceForTest(String sku, String price) {
        prices.put(sku, price);
    }

    /** The localized price, or null when the store has none. */
    public String getPrice(String sku) {
        return prices.get(sku);
    }

    /** Returns whether the purchase went through; the listener hears a bought product. */
    public boolean launchBillingFlow(Activity activity, String sku) {
        if (!paid) {
            return false;
        }
        owned.add(sku);
        listener.onPurchased(sku);
        return true;
    }

    /** The products the user owns. */
    public List<String> queryPurchases() {
        return new ArrayList<>(owned);
    }
}
