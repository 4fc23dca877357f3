package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * at a time. A purchase opens the store's purchase screen; its answer comes back through the host
 * activity's onActivityResult, which passes it to handleActivityResult.
 */
public class BillingHelper {

    public final Context context;
    public boolean asyncInProgress;
    public int purchaseRequestCode;
    public OnPurchaseFinishedListener purchaseListener;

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
     * Opens the store's purchase screen for the sku (a subscription); the listener gets its answer.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(BillingStore.getBuyIntent(context.getPackageName(), sku, BillingStore.ITEM_TYPE_SUBS), requestCode);
    }

    /**
     * Takes the purchase screen's answer: false for any other result. The purchase is done only
     * when the store answers RESULT_OK; anything else, or no answer, is unpaid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        boolean paid = data != null && data.getIntExtra(BillingStore.RESPONSE_CODE, BillingStore.RESULT_USER_CANCELED) == BillingStore.RESULT_OK;
        listener.onPurchaseFinished(paid);
        return true;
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

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
