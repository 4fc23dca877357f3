package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's wrapper of the store's in-app billing. It asks the store, off the main thread, which
 * items the user owns and reports the inventory to a listener on the main thread. One query runs
 * at a time.
 */
public class BillingHelper {

    public final Context context;
    public boolean asyncInProgress;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * With querySkuDetails the prices of moreItemSkus and moreSubsSkus are asked for too. Throws
     * BillingException while another query is running.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws BillingException {
        synchronized (this) {
            if (asyncInProgress)
                throw new BillingException("Can't query inventory because another async operation is in progress.");
            asyncInProgress = true;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                String packageName = context.getPackageName();
                inventory.ownedSkus.addAll(BillingStore.getPurchases(packageName, BillingStore.ITEM_TYPE_INAPP));
                inventory.ownedSkus.addAll(BillingStore.getPurchases(packageName, BillingStore.ITEM_TYPE_SUBS));
                if (querySkuDetails) {
                    if (moreItemSkus != null)
                        inventory.prices.putAll(BillingStore.getSkuDetails(packageName, BillingStore.ITEM_TYPE_INAPP, moreItemSkus));
                    if (moreSubsSkus != null)
                        inventory.prices.putAll(BillingStore.getSkuDetails(packageName, BillingStore.ITEM_TYPE_SUBS, moreSubsSkus));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (BillingHelper.this) {
                            asyncInProgress = false;
                        }
                        if (listener != null)
                            listener.onQueryInventoryFinished(inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * What the store reported: the owned skus, and the prices by sku when details were asked for.
     */
    public static class Inventory {
        public final List<String> ownedSkus = new ArrayList<>();
        public final Map<String, String> prices = new HashMap<>();

        public boolean hasPurchase(String sku) {
            return ownedSkus.contains(sku);
        }
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(Inventory inventory);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
