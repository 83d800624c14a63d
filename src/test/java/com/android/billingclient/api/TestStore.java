/*
 * Lets tests seed the billing stub's static held list or deliver purchases to a listener. Because
 * that list is shared, tests must call empty between cases.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test code alone puts purchases into the billing stand-in's store, or delivers them as a paid flow would. */
public final class TestStore {

    /**
     * The token is "token-" plus the sku. Holding the same sku twice gives two purchases with one
     * token, and a token lookup finds the first.
     */
    public static Purchase hold(String sku, boolean acknowledged) {
        Purchase purchase = new Purchase(sku, "token-" + sku, acknowledged);
        BillingClient.held.add(purchase);
        return purchase;
    }

    /**
     * Each sku is held unacknowledged before the listener hears OK, so the listener can
     * acknowledge or consume it from the store.
     */
    public static void deliver(PurchasesUpdatedListener listener, String... skus) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : skus) {
            purchases.add(hold(sku, false));
        }
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), purchases);
    }

    public static void empty() {
        BillingClient.held.clear();
    }
}
