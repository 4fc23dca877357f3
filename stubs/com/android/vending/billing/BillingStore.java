// Stand-in for the store's in-app billing service (no store is reachable here): it answers UNPAID.
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service (no store is reachable here). It answers that
 * nothing is bought and that it has no product catalogue; only a test's own call to setOwnedForTest
 * makes it report a purchase.
 */
public final class BillingStore {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /** The store's purchase screen and the extras of its request and answer. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final List<String> ownedForTest = new ArrayList<>();

    private BillingStore() {
    }

    /** The skus of the given item type that the user owns: none, unless a test set some. */
    public static synchronized List<String> getPurchases(String packageName, String itemType) {
        return new ArrayList<>(ownedForTest);
    }

    /** Prices by sku: the stand-in has no catalogue, so the map is empty. */
    public static Map<String, String> getSkuDetails(String packageName, String itemType, List<String> skus) {
        return new HashMap<>();
    }

    /** The intent of the store's purchase screen for the sku. */
    public static Intent getBuyIntent(String packageName, String sku, String itemType) {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku);
    }

    /**
     * What the purchase screen answers to the buy intent: unpaid (RESULT_USER_CANCELED), unless a
     * test set the sku as bought.
     */
    public static synchronized Intent answer(Intent buyIntent) {
        String sku = buyIntent.getStringExtra(EXTRA_SKU);
        return new Intent().putExtra(RESPONSE_CODE, ownedForTest.contains(sku) ? RESULT_OK : RESULT_USER_CANCELED);
    }

    /** For tests only: the skus the store then reports as bought (no argument resets to none). */
    public static synchronized void setOwnedForTest(String... skus) {
        ownedForTest.clear();
        for (String sku : skus) {
            ownedForTest.add(sku);
        }
    }
}
