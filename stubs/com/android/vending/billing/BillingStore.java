// Stand-in for the store's in-app billing service (no store is reachable here): it answers UNPAID.
package com.android.vending.billing;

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

    /** For tests only: the skus the store then reports as bought (no argument resets to none). */
    public static synchronized void setOwnedForTest(String... skus) {
        ownedForTest.clear();
        for (String sku : skus) {
            ownedForTest.add(sku);
        }
    }
}
