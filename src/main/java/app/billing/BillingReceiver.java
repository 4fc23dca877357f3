package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the store's "purchases updated" broadcast to its callback (registered in code, with an
 * IntentFilter on ACTION).
 */
public class BillingReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public final ReceiverCallback callback;

    public BillingReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null)
            callback.onBroadcastReceived();
    }

    public interface ReceiverCallback {
        void onBroadcastReceived();
    }
}
